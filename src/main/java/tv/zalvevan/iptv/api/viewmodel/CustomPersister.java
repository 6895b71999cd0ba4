/*
 * Stores Store data as files under a root directory through SourcePersister, and adds Clearable so
 * one cached entry can be removed by key.
 */
package tv.zalvevan.iptv.api.viewmodel;

import android.text.TextUtils;

import com.nytimes.android.external.fs3.SourcePersister;
import com.nytimes.android.external.fs3.filesystem.FileSystemFactory;
import com.nytimes.android.external.store3.base.Clearable;
import com.nytimes.android.external.store3.base.impl.BarCode;

import java.io.File;
import java.io.IOException;

public class CustomPersister extends SourcePersister implements Clearable {
    private final static String TAG = CustomPersister.class.getSimpleName();
    /**
     * Kept so that clear can list the same directory the file system was built on.
     */
    private File root;

    public CustomPersister(File root) throws IOException {
        super(FileSystemFactory.create(root));
        this.root = root;
    }

    @Override
    public void clear(Object key) {
        // Only BarCode keys are handled. The target is the file in root whose name equals
        // key.toString(). Any other key type, or an empty name, leaves the files untouched.
        String fileName = key instanceof BarCode ? key.toString() : null;
        if (!TextUtils.isEmpty(fileName)) {
            File[] files = this.root.listFiles();
            for (File file : files) {
                if (file.getName().equals(fileName)) {
                    file.delete();
                }
            }
        }
    }
}
