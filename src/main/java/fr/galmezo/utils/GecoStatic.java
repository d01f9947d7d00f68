/*
 * Holds the app's shared constants: endpoint addresses built by string concatenation from HOST and
 * GECO_URL, intent extra and preference keys, list position indices, unit conversion factors, an
 * analytics tag map filled by a static block when the class loads, a dp-to-pixel helper and the
 * NOTE enum. Callers read the fields directly, and the map and the URL fields not marked final can
 * still be changed at runtime.
 */
package fr.galmezo.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.HashMap;

/**
 * Classe contenant toutes les variables et Constantes(URL, nom de fichier de préférence) de Géco.
 */
public class GecoStatic {

    public static final String GECO_URL_EXT_SERVICES = "https://proxy.fleetapp.example/proxy/server.extservice/";

    public static final String GECO_VERSION = "https://api.fleetapp.example/server.rest/appSetup.json";

    public static final String HOST = "https://api.fleetapp.example/";

    /**
     * Constants built from HOST or GECO_URL follow any change to HOST, but GECO_VERSION,
     * GECO_URL_EXT_SERVICES, IMMAT_URL and the trip URLs are written in full and keep their own
     * host.
     */
    public static final String GECO_URL = HOST + "rest/";

    public static final String POST_LOGIN_URL = GECO_URL + "login";

    public static final String POST_DRIVER_URL = GECO_URL + "driver";

    public static final String POST_DRIVER_NOTIFICATION_ID_URL = GECO_URL + "driver/notification";

    /**
     * Same string as POST_DRIVER_URL, GECO_URL followed by "driver".
     */
    public static final String PUT_UPDATE_DRIVER_URL = GECO_URL + "driver";

    public static final String POST_NEWSLETTER_URL = GECO_URL_EXT_SERVICES + "spring/subscribe";

    public static final int HEADER_EMPTY = 8;
    public static final int INFO_HELP_POSITION = 0;
    /**
     * Positions chain from INFO_HELP_POSITION, so several share a value: HOME_HELP and GO_ALONE
     * are 1, PAUSE and HOME are 2, TEXT and PROFIL are 3, PROFIL_VEHICLE_ADD is 4 and BACK is 5,
     * so a comparison against one of a pair also matches the other.
     */
    public static final int HOME_HELP_POSITION = INFO_HELP_POSITION + 1;
    public static final int GO_ALONE_POSITION = HOME_HELP_POSITION;
    public static final int PAUSE_POSITION = HOME_HELP_POSITION + 1;
    public static final int TEXT_POSITION = PAUSE_POSITION + 1;
    public static final int PROFIL_POSITION = TEXT_POSITION;
    public static final int PROFIL_VEHICLE_ADD_POSITION = PROFIL_POSITION + 1;
    public static final int BACK_POSITION = PROFIL_VEHICLE_ADD_POSITION + 1;
    /**
     * INFO_TUTO_POSITION is a literal 7 and HOME_HELP_ROUND_POSITION derives from it as 6, so
     * neither moves if INFO_HELP_POSITION changes.
     */
    public static final int INFO_TUTO_POSITION = 7;
    public static final int HOME_HELP_ROUND_POSITION = INFO_TUTO_POSITION - 1;
    public static final int HOME_POSITION = HOME_HELP_POSITION + 1;

    public static final int REGULAR_POSITION = 0;
    public static final int REGULAR_POSITION_PROFIL_UNSELECTED = REGULAR_POSITION + 4;

    public static final String VEHICLE_EXTRA = "vehicleextra";
    public static final String CREATE_VEHICLE_EXTRA = "createvehicleextra";
    public static final String HOME_STATE = "homestate";

    public static final String ARGUS_RESID_EXTRA = "ResId";
    /**
     * Uses the same key "ResId" as ARGUS_RESID_EXTRA, so a value stored under either name is read
     * back under the other.
     */
    public static final String ARGUS_VEHICLE_EXTRA = "ResId";
    public static final String HISTORIC_FRAG_EXTRA = "historicfragmentextra";
    public static final String LOG_DATA_EXTRA = "logdataextra";
    public static final String TRIP_EXTRA = "tripextra";
    public static final String LAST_SEE_EXTRA = "lastseeextra";
    public static final String PASSENGERS_EXTRA = "passengersextra";

    public static final String GECO_PREFS = "gecoprefs";
    public static final String NEW_RELEASE_PREFERENCE = "newreleasepreference";
    /**
     * Some stored key strings differ from their constant names, as here with
     * "ischeckedpreference"; changing a string leaves values already saved under the old key
     * unread.
     */
    public static final String LOCATION_PREFERENCE = "ischeckedpreference";
    public static final String CANCEL_TRIP_PREFERENCE = "cancelpreference";
    public static final String LAST_SCORE_PREFERENCE = "lastscorepreference";
    public static final String TOTAL_RANK_PREFERENCE = "totalrankpreference";
    public static final String UNIQUE_ID_PREFERENCE = "uniqueidpreference";
    public static final String LAST_RANK_PREFERENCE = "lastrankpreference";
    public static final String NEWSLETTER_PREFERENCE = "newsletterDisplayed";
    public static final String VEHICLE_ID_PREFERENCE = "vehicleidpreference";
    public static final String BEACON_MAJOR = "beaconmajorpreferences";
    public static final String BEACON_MINOR = "beaconminorpreferences";
    public static final String BEACON_UUID = "beaconuuidpreferences";

    public static final String TRIGRAM_EXTRA = "trigram";
    public static final String IMMAR_NUM_EXTRA = "immat_num";

    /**
     * Ends with an empty email parameter, so the address is concatenated directly after it.
     */
    public static final String LOST_PASSWORD = GECO_URL + "password?email=";

    public static final String POST_DATA_URL = GECO_URL + "postDataV2";

    public static final String POST_LOGOUT_URL = GECO_URL + "logout";

    public static final String POST_DEVICE_URL = GECO_URL + "device";

    public static final String URL_APP_IN_MARKET = "https://play.google.com/store/apps/details?id=fr.galmezo";

    /**
     * Multipliers from metric to imperial units: 10 km times kmToMilesRatio gives 6.21371 miles,
     * and 2 kg times kgToPounds gives 4.40924 pounds.
     */
    public static final double kgToPounds = 2.20462;
    public static final double kmToMilesRatio = 0.621371;
    public static final double mToYard = 1.09361;

    public static final int INDEX_ANNEAU_PLUS_PETIT = 29;
    public static final int INDEX_ANNEAU_PLUS_GRAND = 30;
    public static final int RAPPORT_BOITE_CONSEILLE = 2;
    public static final int CLASSE_ENERGETIQUE_DERNIER_SOUS_DEPLACEMENT = 15;
    public static final int NOTE_MOYENNE_CONDUITE_DERNIERS_TRAJETS = 19;
    public static final int NOTE_MOYENNE_CONDUITE_DERNIER_SOUS_DEPLACEMENT = 25;
    public static final int EVOLUTION_ENERGETIQUE_DERNIER_SOUS_DEPLACEMENT = 17;

    public static final String ANALYTICS_ID = "UA-XXXXXXXX-X";

    /**
     * Only the reference is final; the map itself stays mutable and is not synchronized.
     */
    public static final HashMap<String, String> ANALYTICS_TAG = new HashMap<String, String>();

    static {
        ANALYTICS_TAG.put("GO", "/go");
        // Each child tag reads its parent's value from the map, so a parent must be put before its
        // children; if it were put later, get would return null and the path would start with
        // "null". GO_CONDUITE_ANALYSE1 becomes "/go/conduite/analyse1".
        ANALYTICS_TAG.put("GO_CONDUITE", ANALYTICS_TAG.get("GO") + "/conduite");
        ANALYTICS_TAG.put("GO_CONDUITE_ANALYSE1", ANALYTICS_TAG.get("GO_CONDUITE") + "/analyse1");
        ANALYTICS_TAG.put("GO_CONDUITE_ANALYSE2", ANALYTICS_TAG.get("GO_CONDUITE") + "/analyse2");
        ANALYTICS_TAG.put("GO_CONDUITE_ANALYSE3", ANALYTICS_TAG.get("GO_CONDUITE") + "/analyse3");
        ANALYTICS_TAG.put("GO_CONDUITE_AIDE", ANALYTICS_TAG.get("GO_CONDUITE") + "/aide");
        ANALYTICS_TAG.put("GO_ENREGISTREMENT", ANALYTICS_TAG.get("GO") + "/enregistrement");
        ANALYTICS_TAG.put("GO_ENREGISTREMENT_SAVE", ANALYTICS_TAG.get("GO_ENREGISTREMENT") + "/save");

        ANALYTICS_TAG.put("STATISTIQUE", "/statistique");
        ANALYTICS_TAG.put("STATISTIQUE_HISTORIQUE", ANALYTICS_TAG.get("STATISTIQUE") + "/historique");
        ANALYTICS_TAG.put("STATISTIQUE_HISTORIQUE_ANALYSE1", ANALYTICS_TAG.get("STATISTIQUE_HISTORIQUE") + "/analyse1");
        ANALYTICS_TAG.put("STATISTIQUE_HISTORIQUE_ANALYSE2", ANALYTICS_TAG.get("STATISTIQUE_HISTORIQUE") + "/analyse2");
        ANALYTICS_TAG.put("STATISTIQUE_HISTORIQUE_ANALYSE3", ANALYTICS_TAG.get("STATISTIQUE_HISTORIQUE") + "/analyse3");
    }

    /**
     * Not final and not built from HOST, like the three trip URLs at the end of the class, so it
     * can be reassigned at runtime.
     */
    public static String IMMAT_URL = "https://api.fleetapp.example/server.rest/app/rest/vechicle/withImmat";

    /**
     * These group URLs and GET_SIGNIN_CHALLENGE_URL end with a slash, so a path segment appended
     * directly needs no separator.
     */
    public static final String UNREGISTER_GROUP = HOST + "rest/group/unregister/driver/";
    public static final String REGISTER_GROUP = HOST + "rest/group/register/driver/";
    public static final String UPDATE_SCORE_VISIBILITY = HOST + "rest/group/scorevisibility/driver/";
    public static final String GET_CHALLENGE_URL = HOST + "rest/challenge";
    public static final String GET_SIGNIN_CHALLENGE_URL = HOST + "rest/challenge/signin/";

    public static final String GET_GROUP_LIST = HOST + "rest/group/list/ACTIVE";

    public static final String GET_USER_INFO_URL = HOST + "rest/getUserInfo?";

    /**
     * Scales by the display density and truncates toward zero: at density 1.5, 10 dp gives 15
     * pixels and 11 dp gives 16.5, returned as 16. A null context throws.
     */
    public static int dipToPixels(Context c, float dipValue) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Ordinals run from A at 0 to UNKNOWN at 6, so reordering the constants changes every
     * ordinal().
     */
    public enum NOTE {
        A,
        B,
        C,
        D,
        E,
        F,
        UNKNOWN
    }

    public static String GET_TRIP_URL = "https://api.fleetapp.example/rest/driver/itinerarieslist";
    public static String GET_TRIP_DETAILS_URL = "https://api.fleetapp.example/rest/itineraryroute/";
    public static String DELETE_TRIP_URL = "https://api.fleetapp.example/rest/route/";
}
