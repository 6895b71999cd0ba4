/*
 * Gathers the app's fixed values as public static final fields, with no state and no methods:
 * cache limits, server addresses, player steps, network timeouts, SharedPreferences keys, grid and
 * card sizes, category, dialog, surface and acceleration codes, delays, Intent extra and
 * saved-state keys, server parameter names and values, date patterns and permission request codes.
 * Other classes read them by name. The activities here use the preference keys to keep login and
 * interface choices between launches. They also use EXTRA_TYPE with the SETTINGS_TYPE values to
 * tell the two settings drawer entries apart, and REQUEST_CODE_ASK_PERMISSIONS to match a
 * permission answer. Keys that share one store or one Intent must keep distinct strings, or one
 * entry overwrites another.
 */
package tv.zalvevan.iptv;

public class Constants {

    public static final String NAME_CACHE_FILE_SIZE_CHANNELS = "size_channels.cached";

    public static final String HTTP_CACHING = "http_caching";
    /**
     * The product is 209,715,200 and is computed in int arithmetic, so a limit past
     * Integer.MAX_VALUE (about 2 GiB) would overflow without any error.
     */
    public static final int CACHE_MAX_SIZE = 200 * 1024 * 1024; // 200 mb
    /**
     * 60 * 60 * 24 * 28 = 2,419,200, the number of seconds in 28 days, which fits in an int.
     */
    public static final int CACHE_MAX_STALE = 60 * 60 * 24 * 28; // 4 weeks
    public static final float DENSITY_FACTOR = 160f;

    public static final String STREAM_STANDART = "stream_standard";
    public static final String URL_BASE = "https://mw.streamhost.example";
    /**
     * URL_API is URL_BASE followed by /api/json/, and URL_IMG is URL_BASE itself, so changing
     * URL_BASE moves both; because URL_API ends in a slash, a path appended to it should not begin
     * with another one.
     */
    public static final String URL_API = URL_BASE + "/api/json/";
    public static final String URL_IMG = URL_BASE;

    public static final float PLAYER_STEP_VOLUME = 50;
    /**
     * PLAYER_STEP_EXT is twice PLAYER_STEP and PLAYER_STEP_EXT2 is forty times it, giving three
     * step sizes of increasing length.
     */
    public static final int PLAYER_STEP = 15000;
    public static final int PLAYER_STEP_EXT = 30000;
    public static final int PLAYER_STEP_EXT2 = 600000;
    public static final int TIMEOUT_CONNECT = 30;
    /**
     * The write timeout is twice the connect and read timeouts.
     */
    public static final int TIMEOUT_WRITE = 60;
    public static final int TIMEOUT_READ = 30;
    public static final int FULL_EPG_DAYS = 20;
    public static final int MAX_EPG_DAYS = 14;

    //For SharedPreferences
    public static final String PREFERENCE_KEY_APP = "iptv_zalvevan";
    /**
     * LoginActivity reads and writes login, password and save_auth together; while save_auth is
     * true the stored login and password fill the form and sign in without a tap.
     */
    public static final String PREFERENCE_PASSWORD = "password";
    public static final String PREFERENCE_LOGIN = "login";
    public static final String PREFERENCE_SAVE_AUTH = "save_auth";
    /**
     * MainActivity stores "1" or "0" here after asking the user; an empty or missing value means
     * the question has not been answered yet, and MainActivity then asks it.
     */
    public static final String PREFERENCE_KEY_USE_TV = "use_tv_interface";
    public static final String PREFERENCE_KEY_PROTECTED_CODE = "protected_code";

    public static final int NUMBER_OF_COLUMNS = 2;
    public static final int CARD_HEIGHT = 130;
    public static final int CARD_WIDTH = 250;
    public static final int SPINNER_HEIGHT = 100;
    public static final int SPINNER_WIDTH = 100;
    public static final int PAGE_COUNT = 20;
    public static final int ROW_COUNT = 10;

    public static final int DIRECTION_NEXT = 0;
    public static final int DIRECTION_PREV = 1;

    /**
     * The category codes are distinct, not in declaration order, and start at 2, leaving 0 and 1
     * unused among them; a new category needs a number none of these takes.
     */
    public static final int CATEGORY_FAVORITE = 4;
    public static final int CATEGORY_SETTINGS = 2;
    public static final int CATEGORY_TV = 3;
    public static final int CATEGORY_ALL = 5;
    public static final int CATEGORY_SETTINGS_VOD_MANAGE = 6;

    public static final int DELAY_INFO_SHOW = 3000;
    public static final int DELAY_ERROR_SHOW = 3000;
    public static final int DELAY_CHANGE_CHANNEL = 3000;
    public static final int DELAY_CONTROLS_SHOW = 5000;
    public static final int DELAY_UPDATE_TIME = 2000;
    public static final int DELAY_UPDATE_SEEKBAR = 50;
    public static final int DELAY_QUICK = 100;
    /**
     * TIMESHIFT and EXTRA_TIMESHIFT hold the same string, so either name reaches the same key.
     */
    public static final String TIMESHIFT = "timeshift";

    public static final int NUM_DIALOG_GROUP = 0;
    public static final int NUM_DIALOG_CHANNEL = 1;
    public static final int NUM_DIALOG_EPG = 2;

    public static final int FAVORITE_COUNT = 1024;

    public static final String TAG_FRAGMENT_SETTINGS = "#settings";
    public static final String TAG_DIALOG_PARENT_CODE = "#parentCode";
    public static final String TAG_DIALOG_PLAYLIST = "#playlist";

    public static final String STORE_KEY_EMPTY = "empty";

    /**
     * Six digits with no separators: two each for day, month and the last two digits of the year.
     */
    public static final String DATE_PATTERN = "ddMMyy";
    /**
     * EEEE and MMMM spell the weekday and month in full in the formatter's locale, while the full
     * pattern below uses EEE and MMM for short names and HH for 24-hour time.
     */
    public static final String DATE_DAY_PATTERN = "EEEE, dd MMMM";
    public static final String DATE_DAY_PATTERN_FULL = "EEE dd MMM, HH:mm";

    /**
     * Numbered from 0 to 5 without gaps, as the acceleration modes are from 0 to 3, so each value
     * can also serve as a position in an ordered list of the same length.
     */
    public static final int SURFACE_BEST_FIT = 0;
    public static final int SURFACE_16_9 = 1;
    public static final int SURFACE_4_3 = 2;
    public static final int SURFACE_ORIGINAL = 3;
    public static final int SURFACE_TYPICAL_DVD = 4;
    public static final int SURFACE_CINEMASCOPE = 5;

    public static final int HW_ACCELERATION_AUTOMATIC = 0;
    public static final int HW_ACCELERATION_DISABLED = 1;
    public static final int HW_ACCELERATION_DECODING = 2;
    public static final int HW_ACCELERATION_FULL = 3;

    /**
     * Intent extra names; EXTRA_TYPE carries SETTINGS_TYPE_ALL or SETTINGS_TYPE_VOD_MANAGE from
     * the navigation drawer in AppActivity.
     */
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_PLAYLIST = "playlist";
    public static final String EXTRA_PLAYLIST_NAMES = "playlistNames";
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_GROUP = "group";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NUM = "num";
    /**
     * The string differs from the field name, so sender and reader must both use this constant for
     * the key to match.
     */
    public static final String EXTRA_HAS_ARCHIVE = "getHasArchive";
    public static final String EXTRA_EPG_PROGNAME = "epgProgname";
    public static final String EXTRA_EPG_START = "epgStart";
    public static final String EXTRA_EPG_END = "epgEnd";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_VOD = "vod";
    public static final String EXTRA_FAVORITE = "favorite";
    public static final String EXTRA_LANG = "lang";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TIMESHIFT = "timeshift";
    public static final String EXTRA_PROTECTED_PARENT = "mIsProtected";
    public static final String EXTRA_LAST_SIZE = "lastSize";

    /**
     * Keys for the player's saved values; each string is distinct, since a repeated key in the
     * same bundle or map would replace the earlier value.
     */
    public static final String PLAYER_SAVED_FLAG_START_PLAY = "savedFlagStartPlay";
    public static final String PLAYER_SAVED_PLAYLIST = "savedPlaylist";
    public static final String PLAYER_SAVED_PLAYLIST_NAMES = "savedPlaylistNames";
    public static final String PLAYER_SAVED_TRACK_INDEX = "savedTrackIndex";
    public static final String PLAYER_SAVED_NAME = "savedName";
    public static final String PLAYER_SAVED_POSITION = "savedPosition";
    public static final String PLAYER_SAVED_ID = "savedId";
    public static final String PLAYER_SAVED_VOD = "savedVod";
    public static final String PLAYER_SAVED_FAVORITE = "savedFavorite";
    public static final String PLAYER_SAVED_LIVE = "savedLive";
    public static final String PLAYER_SAVED_TIME_DURATION = "savedTimeDuration";
    public static final String PLAYER_SAVED_CID = "savedIdChannel";
    public static final String PLAYER_SAVED_HAS_ARCHIVE = "savedHasArchive";
    public static final String PLAYER_SAVED_EPG_END = "savedEpgEnd";
    public static final String PLAYER_SAVED_EPG_START = "savedEpgStart";
    public static final String PLAYER_SAVED_EPG_PROGNAME = "savedProgname";
    public static final String PLAYER_SAVED_NUM = "savedNum";
    public static final String PLAYER_SAVED_PROTECTED_PARENT = "savedProtectedParent";

    /**
     * A field ending in _NAME pairs with a matching _VALUE where one exists, as a key and its
     * fixed value: lang with ru, softid with android_v1, and device, settings and show with all.
     */
    public static final String PARAM_INFO_NAME = "info";

    public static final String PARAM_CLI_SERIAL_NAME = "cli_serial";

    public static final String PARAM_PCODE_NAME = "pcode";

    public static final String PARAM_DEVICE_NAME = "device";
    public static final String PARAM_DEVICE_VALUE = "all";

    public static final String PARAM_SETTINGS_NAME = "settings";
    public static final String PARAM_SETTINGS_VALUE = "all";

    public static final String PARAM_LANG_NAME = "lang";
    public static final String PARAM_LANG_VALUE = "ru";

    public static final String PARAM_CID_NAME = "cid";
    public static final String PARAM_ID_NAME = "id";
    public static final String PARAM_EPG_NAME = "epg";

    public static final String PARAM_GMT_NAME = "gmt";

    public static final String PARAM_CMD_NAME = "cmd";

    public static final String PARAM_BIG_ICON_NAME = "icon";
    public static final String PARAM_BIG_ICON_VALUE = "1";

    public static final String PARAM_DAY_NAME = "day";

    public static final String PARAM_SHOW_NAME = "show";
    public static final String PARAM_SHOW_VALUE = "all";

    public static final String PARAM_LANGS_VALUE = "langs";

    public static final String PARAM_SOFTID_NAME = "softid";
    public static final String PARAM_SOFTID_VALUE = "android_v1";

    public static final String PARAM_CONTENT_NAME = "content";
    public static final String PARAM_CONTENT_VALUE = "1";

    public static final String PARAM_DT_NAME = "dt";

    public static final String PARAM_PLACE_NAME = "place";

    public static final String PARAM_CIDS_NAME = "cids";

    public static final String PARAM_GET_USER_RATES = "get_user_rates";
    public static final String PARAM_SET_USER_RATES = "set_user_rates";
    public static final String PARAM_VAR_NAME = "var";
    public static final String PARAM_VAL_NAME = "val";

    /**
     * Action codes run from 1 to 5; the four watch actions sit beside the four FORMAT strings
     * below, but this class fixes no mapping between them.
     */
    public static final int ACTION_WATCH_DVD = 1;
    public static final int ACTION_WATCH_TV = 2;
    public static final int ACTION_WATCH_FULLHD = 3;
    public static final int ACTION_WATCH_HLS = 4;
    public static final int ACTION_FAVORITE = 5;

    public static final String FORMAT_HLS = "hls";
    public static final String FORMAT_DVD = "dvd";
    public static final String FORMAT_TV = "tv";
    public static final String FORMAT_FULLHD = "fullhd";
    public static final String BITRATE = "bitrate";

    public static final String PARAM_LOGIN_NAME = "login";

    public static final String PARAM_PASSWORD_NAME = "pass";
    public static final String PARAM_OLD_CODE_NAME = "old_code";

    public static final String PARAM_NEW_CODE_NAME = "new_code";
    public static final String PARAM_CONFIRM_CODE_NAME = "confirm_code";

    public static final String PARAM_PROTECTED_CODE_NAME = "protect_code";

    public static final String PARAM_VOD_PAGE_NAME = "page";
    public static final String PARAM_VOD_QUERY_NAME = "query";
    public static final String PARAM_VOD_TYPE_NAME = "type";
    public static final String VOD_MODE_HIDE = "hide";
    public static final String VOD_MODE_SHOW = "show";
    public static final String VOD_MODE_PASS = "pass";
    public static final String VOD_TYPE_FAVORITE = "favorite";
    public static final String VOD_TYPE_LAST = "last";
    public static final String VOD_TYPE_TEXT = "text";
    public static final String PARAM_FILEID_NAME = "fileid";

    public static final String PARAM_VOD_GENRE_NAME = "genre";
    /**
     * Each content category has a string name and an id from 1 to 5, paired by field name, so the
     * two must change together.
     */
    public static final String VOD_CATEGORY_BLOOD = "blood";
    public static final int VOD_CATEGORY_BLOOD_ID = 1;
    public static final String VOD_CATEGORY_VIOLENCE = "violence";
    public static final int VOD_CATEGORY_VIOLENCE_ID = 2;
    public static final String VOD_CATEGORY_OBSCENE = "obscene";
    public static final int VOD_CATEGORY_OBSCENE_ID = 3;
    public static final String VOD_CATEGORY_PORN = "porn";
    public static final int VOD_CATEGORY_PORN_ID = 4;
    public static final String VOD_CATEGORY_HORROR = "horror";
    public static final int VOD_CATEGORY_HORROR_ID = 5;


    public static final String PARAM_VOD_COUNT_NAME = "nums";

    /**
     * REQUEST_CODE_ASK_PERMISSIONS is a case label in MainActivity.onRequestPermissionsResult, so
     * it must stay a constant expression; the three codes must differ to be told apart in a shared
     * callback.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    public static final int REQUEST_CODE_ASK_SEARCH = 2;
    public static final int REQUEST_CODE_ASK_SETTINGS = 3;

    /**
     * These values travel as the EXTRA_TYPE int, one for each settings entry in the drawer.
     */
    public static final int SETTINGS_TYPE_ALL = 0;
    public static final int SETTINGS_TYPE_VOD_MANAGE = 1;
}
