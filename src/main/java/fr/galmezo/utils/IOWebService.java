/*
 * Sends the app's requests to its REST service through a singleton built on HttpManager, calling
 * getStringFromURL with only a URL or with a JSON string as second argument, plus put and delete
 * variants. Request bodies come from Gson limited to @Expose fields. Replies are returned as raw
 * strings or parsed into UserResponse, ImmatResponse or Trip objects. Several methods post the
 * credentials to the login endpoint before the main request. A failed trip upload is written to
 * the gecosave folder under the app's files; postSaveData later resends those files, deletes each
 * accepted one and copies the returned trip id onto the matching local Trip.
 */
package fr.galmezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import fr.galmezo.GecoApp;
import fr.galmezo.GecoLocation;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.activities.StatsActivity;
import fr.galmezo.database.argus.ArgusBaseHelper;
import fr.galmezo.objects.Disp;
import fr.galmezo.objects.ImmatResponse;
import fr.galmezo.objects.ImmatVehicle;
import fr.galmezo.objects.Login;
import fr.galmezo.objects.Subscriber;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.TripData;
import fr.galmezo.objects.TripDataResponse;
import fr.galmezo.objects.TripDetail;
import fr.galmezo.objects.TripListResponse;
import fr.galmezo.objects.UserInfo;
import fr.galmezo.objects.UserResponse;
import fr.galmezo.objects.createDevice;
import fr.galmezo.objects.createDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class IOWebService extends HttpManager {
    /**
     * Set on the first getInstance call and reused for the rest of the process, since the
     * constructor is private.
     */
    private static IOWebService ioWebService;

    private IOWebService(){
        // private constructor
    }

    public static IOWebService getInstance(){
        if(ioWebService == null)
            ioWebService = new IOWebService();
        return ioWebService;
    }

    /**
     * Returns null only when tripData is null. Otherwise the response carries the parsed user info
     * or an exception. A login failure is recorded on the response but doesn't stop the upload
     * that follows.
     */
    public UserResponse postData(Context context, TripData tripData) {
        UserResponse response = null;

        if (tripData != null) {
            response = new UserResponse();
            String login = GecoApp.getInstance().getEmail();
            String passwd = GecoApp.getInstance().Passwd();

            // Only the email is checked. The stored password is sent even if empty, and with no
            // email the upload goes ahead without a login.
            if (!TextUtils.isEmpty(login)) {
                try {
                    Login cd = new Login();
                    cd.setLogin(login);
                    cd.setPassword(passwd);
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    String json = gson.toJson(cd);
                    // The login reply is discarded; only a thrown exception is noticed.
                    getStringFromURL("https://service.example/rest/login", json);
                }
                catch (Exception e) {
                    response.setException(new Exception("Erreur lors de l'envoi des informations"));
                    Log.d("geco", "post data error envoie information" + e.getMessage());
                }
            }

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(tripData);

            try {
                String feed = getStringFromURL("https://service.example/rest/postDataV2", json);
                Gson gson1 = new Gson();
                // Gson returns null for an empty reply without throwing, so that case gives null
                // user info and the trip is not saved for a retry.
                response.setUserInfos(gson1.fromJson(feed, UserInfo.class));
            } catch (Exception e) {
                Log.d("geco", "feed post data exc " + e.getMessage());
                // Any failure of the request or of parsing keeps the trip on the device so
                // postSaveData can resend it.
                response.setException(new Exception("Erreur lors de l'envoi des informations"));
                // gestion de la sauvegarde du fichier dans le mobile
                File root = new File(GecoApp.getInstance().getFilesDir(),
                        "gecosave");
                if (!root.exists()) {
                    root.mkdirs();
                }
                // The random fraction gives each failed upload its own file, e.g.
                // gecolocation0.4815.txt.
                String saveFile = "gecolocation" + Math.random() + ".txt";
                File gpxfile = new File(root, saveFile);
                if (!gpxfile.exists()) {
                    try {
                        gpxfile.createNewFile();
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                }
                // Written in the form postSaveData reads back with FileUtils.fileToObject and
                // casts to TripData.
                FileUtils.objectToFile(gpxfile, tripData);
            }
        }
        return response;
    }

    /**
     * The activities only supply the shared preferences. gecoAct wins when both are given; with
     * both null no request is made and null is returned.
     */
    public UserResponse getUserInfo(GecoActivity gecoAct, StatsActivity statsAct) {
        StringBuilder sb = new StringBuilder("https://service.example/rest/getUserInfo");
        // The query is fixed to appVersion=1.0 and ends with identification= so the identifier can
        // be appended below.
        sb.append("?").append("appVersion=1.0");
        sb.append("&").append("identification=");
        SharedPreferences setPrefs = null;
        if (gecoAct!=null) {
            setPrefs = gecoAct.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
        } else if (statsAct!=null) {
            setPrefs = statsAct.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
        }
        UserResponse response = null;
        if (setPrefs != null) {
            String email = GecoApp.getInstance().getEmail();
            String unique_id = setPrefs.getString("uniqueidpreference", "");
            // The identification is the email when it is non-empty, otherwise the stored unique
            // id, which defaults to an empty value; either is URL-encoded.
            if(email != null && email.length() > 0) {
                sb.append(Uri.encode(email));
            } else {
                sb.append(Uri.encode(unique_id));
            }
            response = new UserResponse();

            // Errors from the request or from parsing are stored on the response instead of being
            // thrown.
            try {
                String feed = getStringFromURL(sb.toString());
                Gson gson = new Gson();
                response.setUserInfos(gson.fromJson(feed, UserInfo.class));
            } catch (Exception e) {
                response.setException(e);
            }
        }
        return response;
    }

    /**
     * Returns the server's raw reply, or null when androidId is null or the request throws.
     */
    public String postDevice(String androidId) {
        if (androidId != null) {
            createDevice cd = new createDevice();
            cd.setDevid(androidId);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(cd);
            try {
                String postDeviceResponse = getStringFromURL("https://service.example/rest/device", json);
                return postDeviceResponse;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * All three values must be non-empty. Returns the raw reply of the creation request, or null
     * otherwise or when the request throws.
     */
    public String postDriver(String login, String password, String pseudo){
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(pseudo)) {
            createDriver cd = new createDriver();
            cd.setLogin(login);
            cd.setPassword(password);
            cd.setPseudo(pseudo);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(cd);
            try {
                String postDriverResponse = getStringFromURL("https://service.example/rest/driver", json);
                return postDriverResponse;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Builds the same body as postDriver but sends it to the same endpoint through
     * getStringPutFromURL.
     */
    public String updateDriver(String login, String password, String pseudo){
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(pseudo)) {
            createDriver cd = new createDriver();
            cd.setLogin(login);
            cd.setPassword(password);
            cd.setPseudo(pseudo);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(cd);
            try {
                String putDriverResponse = getStringPutFromURL("https://service.example/rest/driver", json);
                return putDriverResponse;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns the raw reply text. The trip methods below treat exactly true as a successful login
     * and anything else, null included, as a failure.
     */
    public String postLogin(String login, String password) {
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            Login cd = new Login();
            cd.setLogin(login);
            cd.setPassword(password);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(cd);
            try {
                String postloginResponse = getStringFromURL("https://service.example/rest/login", json);
                return postloginResponse;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns null whether the request succeeds or fails; the reply is discarded.
     */
    public Void postLogout() {
        try {
            String postLogoutResponse = getStringFromURL("https://service.example/rest/logout");
            return null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Resends the trips postData left in the gecosave folder. Files that fail again stay on disk
     * for the next call.
     */
    public Void postSaveData() {
        File root = new File(GecoApp.getInstance().getFilesDir(), "gecosave");
        if (!root.exists()) {
            root.mkdirs();
        }
        // listFiles returns null when the folder can't be read, hence the check. With no saved
        // files, neither the login nor any upload is sent.
        if (root != null && root.listFiles() != null && root.listFiles().length > 0) {
            String login = GecoApp.getInstance().getEmail();
            String Passwd = GecoApp.getInstance().Passwd();
            // The login runs once before the uploads. A failure is ignored, so the uploads are
            // still tried.
            if (!TextUtils.isEmpty(login)) {
                try {
                    Login cd = new Login();
                    cd.setLogin(login);
                    cd.setPassword(Passwd);
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation().create();
                    String json = gson.toJson(cd);
                    getStringFromURL("https://service.example/rest/login", json);
                } catch (Exception e) {
                }
            }

            // All local trips are loaded once so that each uploaded file can be matched by
            // temporary id.
            List<Trip> trips = GecoApp.getInstance().getDbhelper().getTripDao().queryForAll();
            for (File f : root.listFiles()) {
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation().create();
                try {
                    // A failure at any step, from reading or casting the file to the request or
                    // the parsing, skips only this file and leaves it on disk.
                    TripData tripData = (TripData) FileUtils.fileToObject(f);
                    String json = gson.toJson(tripData);
                    String feed = getStringFromURL("https://service.example/rest/postDataV2", json);
                    Gson gson1 = new Gson();
                    UserInfo userInfo = gson1.fromJson(feed, UserInfo.class);
                    // A non-null reply counts as success. The file is deleted and the server trip
                    // id is copied to the first local Trip whose temporary id equals the uploaded
                    // one; trips with a null temporary id are passed over.
                    if (userInfo != null) {
                        f.delete();
                        for (Trip t : trips) {
                            if (t != null && t.getTemporaryId() != null) {
                                if (t.getTemporaryId().equals(tripData.getTemporaryId())) {
                                    t.setTrajId(userInfo.getTrajId());
                                    GecoApp.getInstance().getDbhelper().getTripDao().createOrUpdate(t);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Posts the email with the plate number and trigram from the bundle. Returns the parsed reply,
     * or null on an empty or unparseable reply.
     */
    public ImmatResponse getImmatResponse(Bundle data){

        // A key missing from the bundle is written as the text null inside its quotes, e.g.
        // "immat": "null".
        String postData= "{\"id\": \""+ GecoApp.getInstance().getEmail()+"\",\"immat\": \""+data.getString("immat_num")+"\",\"trigram\": \""+data.getString("trigram")+"\"}";

        String feed="";
        try{
            // On failure feed stays empty, so parsing is skipped and null is returned.
            feed = getStringFromURL(GecoStatic.IMMAT_URL, postData);
        }catch (Exception e){
            e.printStackTrace();
        }

        ImmatResponse response = null;
        if (!TextUtils.isEmpty(feed)) {
            Gson gson = new Gson();
            // A reply that isn't the expected JSON, such as an error page, gives null.
            try {
                response = gson.fromJson(feed, ImmatResponse.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

            // The type, engine and gearbox indices from the reply are looked up in
            // ArgusBaseHelper, and the results are set on the vehicle as its type, engine and
            // gearbox.
            if( response!=null && response.getVehicle()!=null){
                ImmatVehicle immatVehicle =  response.getVehicle();


                ArgusBaseHelper dbConnector = GecoApp.getInstance().getArgusDbHelper();
                immatVehicle.setType(dbConnector.getTypeFromIndex(immatVehicle.gettypeIndexInt()));
                immatVehicle.setEngine(dbConnector.getEngineFromIndex(immatVehicle.getcarEngineIndexInt()));
                immatVehicle.setGearBox(dbConnector.getGBFromIndex(immatVehicle.getcarGearboxIndexInt()));
            }
        }
        return response;
    }

    /**
     * Logs in, fetches the saved trip list and builds a new Trip for each entry. Returns null on a
     * failed login, an empty reply, a status other than true (any case), an empty list or any
     * exception, so null doesn't tell an empty account from an error.
     */
    public ArrayList<Trip> getSavedTripList(String login, String password) {
        try {
            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                String loginresponse = postLogin(login, password);
                if (loginresponse!=null && loginresponse.equals("true")) {
                    String feed = getStringFromURL(GecoStatic.GET_TRIP_URL);
                    if (feed != null && !TextUtils.isEmpty(feed)) {
                        Gson gson = new Gson();
                        TripListResponse response = gson.fromJson(feed, TripListResponse.class);

                        if (response != null && "true".equalsIgnoreCase(response.getStatus())) {
                            ArrayList<TripData> arrayTripData = response.getTrajets();
                            if (arrayTripData != null && !arrayTripData.isEmpty()) {
                                ArrayList<Trip> arrayTrip = new ArrayList<Trip>();
                                for (TripData tripData : arrayTripData) {
                                    Trip trip = new Trip();
                                    trip.setTrajId(tripData.getTrajId());
                                    trip.setTitle(tripData.getTrajLabel());
                                    trip.setDate(tripData.getDate());

                                    // The four numbers are parsed in this order, and the first
                                    // that fails stops the rest. With a valid score and a
                                    // non-numeric distance, only the score is set, yet the trip is
                                    // still added.
                                    try {
                                        trip.setScore(Double.parseDouble(tripData.getNoteTrip()));
                                        // The value is divided by 1000, so "12345" becomes 12.345.
                                        trip.setDistance(Double.parseDouble(tripData.getdVehTripMesM())/1000);
                                        trip.setVitesseMoyenneTrajet(Double.parseDouble(tripData.getvVehMoyTripMesKmh()));
                                        trip.setClasseEnergetiqueTrajet(Double.parseDouble(tripData.getClasseMesTrip()));


                                    } catch (Exception ex) {
                                    }

                                    arrayTrip.add(trip);
                                }
                                return arrayTrip;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the given trip in place with its detail scores and the name of a saved file of the
     * decoded route, then returns it. Returns null on a failed login, a status other than true or
     * any exception; in that case any setters that already ran have still changed the trip.
     */
    public Trip getTripDetails(String login, String password, Trip trip) {
        try {
            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password) && trip != null) {
                String loginresponse = postLogin(login, password);

                if (loginresponse!=null && loginresponse.equals("true")) {
                    //Construction de l'URL
                    String url = GecoStatic.GET_TRIP_DETAILS_URL + trip.getTrajId();
                    //Requete vers le Web Service
                    String feed = getStringFromURL(url);
                    //Conversion de la String en json
                    Gson gson = new Gson();
                    // Gson gives null for an empty reply. The getStatus call then throws, and the
                    // outer catch returns null.
                    TripDataResponse response = gson.fromJson(feed, TripDataResponse.class);
                    //On vas ensuite injecter les données dans l'objet Trip
                    if ("true".equalsIgnoreCase(response.getStatus())) {
                        TripDetail tripData = response.getData();

                        // Note scores are rounded half up to an int: "3.6" gives 4 and "2.5" gives
                        // 3.
                        trip.setAcceleration((int)Math.round(Double.parseDouble(tripData.getNoteAccelTrip())));
                        trip.setClasseEnergetiqueOptimale(Double.parseDouble(tripData.getClasseOptiTrip()));
                        trip.setDeceleration((int)(Math.round(Double.parseDouble(tripData.getNoteDecelTrip()))));
                        trip.setEmissionCO2Optimale(Double.parseDouble(tripData.getConsoOptiTripGkm()));
                        trip.setEmissionCO2Trajet(Double.parseDouble(tripData.getConsoMesTripGkm()));
                        trip.setIndexAnneauGrand(Integer.parseInt(tripData.getRingMaxTrip()));
                        trip.setIndexAnneauPetit(Integer.parseInt(tripData.getRingMinTrip()));
                        trip.setMaintien((int)Math.round(Double.parseDouble(tripData.getNoteMainTrip())));
                        trip.setWordingNoteAccelTrip(tripData.getWordingNoteAccelTrip());
                        trip.setWordingNoteDecelTrip(tripData.getWordingNoteDecelTrip());
                        trip.setWordingNoteMainTrip(tripData.getWordingNoteMainTrip());

                        //Complement pour le log
                        ArrayList<Disp> dispArray = tripData.getDispArray();
                        // Each decoded point's subdispnb starts as its character offset and is
                        // overwritten below with the index of its Disp.
                        ArrayList<GecoLocation> ls =  LogDataUtils.decodeLogData(tripData.getLogData());
                        try{
                            // Points before routeDispEndIndex of the current Disp take its index
                            // and score, and the point at that end index also takes them before
                            // the loop moves on. With end indices 3 and 6, points 0 to 3 go to
                            // Disp 0 and points 4 to 6 to Disp 1. Point 7 asks for Disp 2, get
                            // throws, and the catch ends the loop, leaving later points as
                            // decodeLogData set them. A null dispArray throws at once.
                            int indexDisp=0;
                            for(int index=0;index<ls.size();index++){
                                if(index<Integer.parseInt(dispArray.get(indexDisp).getRouteDispEndIndex())){
                                    ls.get(index).setSubdispnb(indexDisp);
                                    ls.get(index).setNote(Double.parseDouble(dispArray.get(indexDisp).getScore()));
                                }else{
                                    ls.get(index).setSubdispnb(indexDisp);
                                    ls.get(index).setNote(Double.parseDouble(dispArray.get(indexDisp).getScore()));
                                    indexDisp++;
                                }
                            }
                        }catch(Exception e){
                        }

                        // The name is "trip" plus Date.toString() of the current time, which has
                        // whole-second resolution, so two calls in the same second get the same
                        // name.
                        String filename="trip"+new Date();
                        File f = new File(GecoApp.getInstance().getApplicationContext().getFilesDir(),filename);
                        if (f != null) {
                            FileUtils.objectToFile(f,ls);
                        }

                        // Only the name is kept; the file is in getFilesDir().
                        trip.setPathFile(filename);

                        return trip;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs in, then deletes the trip by id. Returns the raw reply, or null when the login fails or
     * anything throws. trajId is appended to the URL as given.
     */
    public String suppressTrip(String trajId, String login, String password) {
        try {
            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                String loginresponse = postLogin(login, password);
                if (!TextUtils.isEmpty(loginresponse) && "true".equals(loginresponse)) {
                    String url = GecoStatic.DELETE_TRIP_URL + trajId;
                    String feed = getStringDeleteFromURL(url);
                    return feed;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public String lostPassword(String Email) {
        // The email is URL-encoded. Returns the raw reply, or null if the request throws.
        String url = "https://service.example/rest/password?email=" + Uri.encode(Email);
        String feed = null;
        try {
            feed = getStringFromURL(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return feed;
    }

    /**
     * Only login has to be non-empty. pseudo is sent as the first name, and Gson's default
     * settings leave it out of the JSON when it is null.
     */
    public String subscribeNewsletter(String login, String pseudo) {
        if (!TextUtils.isEmpty(login)) {
            Subscriber subscriber = new Subscriber();
            subscriber.setEmail_address(login);
            subscriber.setNewsletter(true);
            subscriber.setFirstName(pseudo);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(subscriber);
            try {
                String postloginResponse = getStringFromURL("https://newsletter.example/proxy/extservice/spring/subscribe", json);
                return postloginResponse;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * notificationId isn't checked, so Gson's default null handling leaves a null id out of the
     * JSON. The android flag is set to true on every call.
     */
    public String postDriverNotificationId(String login, String password, String notificationId){
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            createDriver cd = new createDriver();
            cd.setLogin(login);
            cd.setPassword(password);
            cd.setNotificationId(notificationId);
            cd.setAndroid(true);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(cd);
            try {
                String postDriverNotificationResponse = getStringFromURL("https://service.example/rest/driver/notification", json);
                return postDriverNotificationResponse;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns the raw reply, or null if the request throws.
     */
    public String getChallenge() {
        String feed =null;
        try {
            feed = getStringFromURL("https://service.example/rest/challenge");
            return feed;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return feed;
    }

    public String getSigninChallengeresponse(String challenge) {
        String feed =null;
        try {
            // The challenge text is appended to the path as given.
            feed = getStringFromURL("https://service.example/rest/challenge/signin/"+challenge);
            return feed;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return feed;
    }

    public String getGroupList() {
        String feed =null;
        try {
            // ACTIVE is a fixed path segment of the request.
            feed = getStringFromURL("https://service.example/rest/group/list/ACTIVE");
            return feed;
        } catch (Exception e) {
        }
        return feed;
    }

    public String getDriver() {
        String feed =null;
        try {
            feed = getStringFromURL("https://service.example/rest/driver");
            return feed;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return feed;
    }

    public String registerToGroup(String referentCode) {
        String feed =null;
        try {
            // referentCode is appended as given. Returns the raw reply, or null if the request
            // throws.
            feed = getStringFromURL("https://service.example/rest/group/register/driver/"+referentCode);
            return feed;
        } catch (Exception e) {
        }
        return feed;
    }

    public String unregisterToGroup(String referentCode) {
        String feed =null;
        try {
            feed = getStringFromURL("https://service.example/rest/group/unregister/driver/"+referentCode);
            return feed;
        } catch (Exception e) {
        }
        return feed;
    }

    public String updateScoreVisibility(String referentCode, boolean visible) {
        String feed =null;
        try {
            // The boolean is written as true or false, so the path ends in e.g. /ABC/false.
            feed = getStringFromURL("https://service.example/rest/group/scorevisibility/driver/"+referentCode+"/"+visible);
            return feed;
        } catch (Exception e) {
        }
        return feed;
    }
}
