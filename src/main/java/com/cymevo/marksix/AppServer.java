/*
 * Runs the client side of a sync protocol with a server. Each public call starts a Communication
 * AsyncTask, which builds query parameters through Protocol, sends an HTTP GET off the main thread
 * and passes the body back on the main thread to a matching postProcess method. A SYNC reply lists
 * a version for each content kind. Any kind whose version differs from the one kept in
 * AppData.mRuntimeParameters is fetched with SYNC_CONTENT, or with paged SYNC_DRAW requests for
 * draws, merged into SQLite through AppSQLiteData and Decoder, and reported to the calling
 * LoadingActivity, MainActivity or AppGcmListenerService. REQCONF stores an ad setting in default
 * shared preferences.
 */
package com.cymevo.marksix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Area;
import com.cymevo.marksix.util.BasicData;
import com.cymevo.marksix.util.Branch;
import com.cymevo.marksix.util.District;
import com.cymevo.marksix.util.Draw;
import com.cymevo.marksix.util.Sentence;
import com.cymevo.marksix.widget.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

    /**
     * Held weakly so a pending request does not keep an activity or service alive. Once cleared,
     * get() returns null, every instanceof test below is false and no callback runs.
     */
    private WeakReference<Context> mReference;

    public AppServer(Context context) {
        mReference = new WeakReference<>(context);
    }

    /**
     * Goes to the registrar URL rather than the main one; onPostExecute has no case for this
     * action, so the reply body is not processed.
     */
    public void sendRegistrationIdToServer(String regId, String packageName, String packageVersion) {
        new Communication(Action.SEND_REGISTRATION_ID_TO_SERVER).execute(regId, packageName, packageVersion);
    }
    /**
     * The reply is handled by postProcessReqconf, which only touches shared preferences and sends
     * no callback.
     */
    public void reqconf() {
        new Communication(Action.REQCONF).execute();
    }
    /**
     * Entry point of a full sync: the reply is a version list that postProcessSync turns into one
     * follow-up request per stale kind.
     */
    public void sync() {
        new Communication(Action.SYNC).execute();
    }
    public void syncContent(String action) {
        // Draws are fetched in pages that start from what is already stored locally, so they take
        // their own path instead of a single SYNC_CONTENT request.
        if (action.equals("draw")) {
            syncDraw();
        } else {
            new Communication(Action.SYNC_CONTENT).execute(action);
        }
    }
    /**
     * Starts kExtra draws before the count of fully filled draws, so the most recent ones are
     * fetched again and checked by MD5. Example: 250 filled draws gives 250 - 10 + 1 = 241, then a
     * request from 241 with limit 100. With 5 filled draws, 5 - 10 + 1 = -4, which is clamped to
     * 0.
     */
    public void syncDraw() {
        final int kExtra = 10;
        final int kLimit = 100;
        //Get the number of draws that are filled with all info
        AppSQLiteData appSQLiteData = new AppSQLiteData(mReference.get());
        // The database is opened only for this one count query and closed before the network
        // request starts.
        appSQLiteData.open();
        int fromDrawId = appSQLiteData.getNumOfAllInformationFilledDraws() - kExtra + 1;
        appSQLiteData.close();
        //ensure fromDrawId is at least 0
        if (fromDrawId < 0) {
            fromDrawId = 0;
        }
        syncDraw(fromDrawId, kLimit);
    }
    public void syncDraw(int fromDrawId, int limit) {
        // The ints are boxed into the Object varargs; doInBackground and onPostExecute cast them
        // back to int in the same order (from, limit).
        new Communication(Action.SYNC_DRAW).execute(fromDrawId, limit);
    }

    /**
     * Expects a JSON array of objects, each holding a content kind and its current server version.
     */
    private void postProcessSync(String data) {
        // Stays true when the reply is not a valid list, so the caller is still told the sync ended
        boolean nothingToSync = true;
        try {
            JSONArray jsonArray = new JSONArray(data);
            // A separate AppServer with the same context issues the follow-ups. Each syncContent
            // starts its own AsyncTask, so several kinds can be in flight at once and finish in
            // any order.
            AppServer appServer = new AppServer(mReference.get());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String action = jsonObj.getString(Protocol.JSON_KEY_ACTION);
                String syncVersion = jsonObj.getString(Protocol.JSON_KEY_VERSION);

                // A kind is stale when no version is stored for it or the stored string differs.
                // Example: stored "3" and server "4" starts a sync, while "4" and "4" skips it.
                if (!AppData.mRuntimeParameters.containsKey(action) || !AppData.mRuntimeParameters.get(action).equals(syncVersion)) {
                    //notify caller that sync-content to be start
                    if (mReference.get() instanceof LoadingActivity) {
                        LoadingActivity activity = (LoadingActivity) mReference.get();
                        activity.onSyncStart(action);
                    } else if (mReference.get() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) mReference.get();
                        activity.onSyncStart(action);
                    } else if (mReference.get() instanceof AppGcmListenerService) {
                        AppGcmListenerService service = (AppGcmListenerService) mReference.get();
                        service.onSyncStart(action);
                    }

                    // Once any kind is stale, the end of the sync is reported through the per-kind
                    // onSyncComplete(action) callbacks rather than onSyncComplete(false) here.
                    nothingToSync = false;
                    appServer.syncContent(action);
                }
            }
        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
        }
        if (nothingToSync) {
            //notify caller that everything is synced
            if (mReference.get() instanceof LoadingActivity) {
                LoadingActivity activity = (LoadingActivity) mReference.get();
                activity.onSyncComplete(false);
            } else if (mReference.get() instanceof MainActivity) {
                MainActivity activity = (MainActivity) mReference.get();
                activity.onSyncComplete(false);
            } else if (mReference.get() instanceof AppGcmListenerService) {
                AppGcmListenerService service = (AppGcmListenerService) mReference.get();
                service.onSyncComplete(false);
            }
        }
    }

    /**
     * Makes the local table for one kind match the server's full list. Ids on both sides are
     * updated, ids only on the server are inserted, and local ids the server no longer sends are
     * deleted.
     */
    private void postProcessSyncContent(String data, String action) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonDataArray = jsonObject.getJSONArray(Protocol.JSON_KEY_DATA);
            String syncVersion = jsonObject.getString(Protocol.JSON_KEY_VERSION);

            AppSQLiteData appSQLiteData = new AppSQLiteData(mReference.get());
            appSQLiteData.open();

            List<Integer> currentIdList;
            // currentIdList starts as every local id of this kind; matched ids are removed as the
            // loop goes, so whatever remains afterwards is stale.
            switch (action) {
                case "area":
                    currentIdList = appSQLiteData.getAreaIds(); break;
                case "district":
                    currentIdList = appSQLiteData.getDistrictIds(); break;
                case "branch":
                    currentIdList = appSQLiteData.getBranchIds(); break;
                case "basicdata" :
                    currentIdList = appSQLiteData.getBasicDataIds(); break;
                case "sentence":
                    currentIdList = appSQLiteData.getSentenceIds(); break;
                // An unknown kind changes nothing: no version is saved and no callback is made.
                default:
                    appSQLiteData.close();
                    return; //unknown action
            }

            for (int i = 0; i < jsonDataArray.length(); i++) {
                JSONObject jsonObj = jsonDataArray.getJSONObject(i);
                // Ids arrive as JSON strings and are parsed to int here.
                int id = Integer.valueOf(jsonObj.getString(Protocol.JSON_KEY_ID));
                if (currentIdList.contains(id)) {
                    // The cast selects List.remove(Object), which removes the value rather than
                    // the element at that index. With list [7, 3] and id 3, it removes 3 instead
                    // of trying index 3.
                    currentIdList.remove((Integer)id);

                    switch (action) {
                        // Areas and districts found in both places are left as stored; only new
                        // ones are inserted and dropped ones deleted.
                        case "area":
                        case "district":
                            //Do nothing
                            break;
                        case "branch":
                            Branch branch = Decoder.decodeJSONToBranch(jsonObj);
                            appSQLiteData.updateBranch(branch);
                            break;
                        case "basicdata" :
                            BasicData basicData = Decoder.decodeJSONToBasicData(jsonObj);
                            appSQLiteData.updateBasicData(basicData);
                            break;
                        case "sentence":
                            Sentence sentence = Decoder.decodeJSONToSentence(jsonObj);
                            appSQLiteData.updateSentence(sentence);
                            break;
                    }
                } else {
                    switch (action) {
                        case "area":
                            Area area = Decoder.decodeJSONToArea(jsonObj);
                            appSQLiteData.insertArea(area);
                            break;
                        case "district":
                            District district = Decoder.decodeJSONToDistrict(jsonObj);
                            appSQLiteData.insertDistrict(district);
                            break;
                        case "branch":
                            Branch branch = Decoder.decodeJSONToBranch(jsonObj);
                            appSQLiteData.insertBranch(branch);
                            break;
                        case "basicdata" :
                            BasicData basicData = Decoder.decodeJSONToBasicData(jsonObj);
                            appSQLiteData.insertBasicData(basicData);
                            break;
                        case "sentence":
                            Sentence sentence = Decoder.decodeJSONToSentence(jsonObj);
                            appSQLiteData.insertSentence(sentence);
                            break;
                    }
                }
            }
            // Example: local ids [1, 2, 3] and server ids 2, 3, 4 give updates for 2 and 3, an
            // insert for 4, and this loop deletes 1.
            for (int i = 0; i < currentIdList.size(); i++) {
                int id = currentIdList.get(i);
                switch (action) {
                    case "area":
                        appSQLiteData.deleteArea(id);
                        break;
                    case "district":
                        appSQLiteData.deleteDistrict(id);
                        break;
                    case "branch":
                        appSQLiteData.deleteBranch(id);
                        break;
                    case "basicdata" :
                        appSQLiteData.deleteBasicData(id);
                        break;
                    case "sentence":
                        appSQLiteData.deleteSentence(id);
                        break;
                }
            }
            appSQLiteData.close();

            // The version is recorded only after every write, so if a JSONException stops the
            // merge earlier, the kind still looks stale on the next SYNC and is fetched again.
            AppData.mRuntimeParameters.put(action, syncVersion);
            AppData.saveRuntimeParameter(mReference.get());

            if (mReference.get() instanceof LoadingActivity) {
                LoadingActivity activity = (LoadingActivity) mReference.get();
                activity.onSyncComplete(action);
            } else if (mReference.get() instanceof MainActivity) {
                MainActivity activity = (MainActivity) mReference.get();
                activity.onSyncComplete(action);
            } else if (mReference.get() instanceof AppGcmListenerService) {
                AppGcmListenerService service = (AppGcmListenerService) mReference.get();
                service.onSyncComplete(action);
            }
        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
        }

    }

    /**
     * Merges one page of draws and decides whether another page is needed.
     */
    private void postProcessSyncDraw(String data, int fromDrawId, int limit) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonDataArray = jsonObject.getJSONArray(Protocol.JSON_KEY_DATA);
            String syncVersion = jsonObject.getString(Protocol.JSON_KEY_VERSION);
            // The total is used only to tell LoadingActivity how many draws remain to sync.
            int totalNumDraws = Integer.valueOf(jsonObject.getString(Protocol.JSON_KEY_TOTAL_NUM_DRAWS));

            AppSQLiteData appSQLiteData = new AppSQLiteData(mReference.get());
            appSQLiteData.open();

            for (int i = 0; i < jsonDataArray.length(); i++) {
                JSONObject jsonObj = jsonDataArray.getJSONObject(i);
                int id = Integer.valueOf(jsonObj.getString(Protocol.JSON_KEY_ID));
                String md5 = jsonObj.getString(Protocol.JSON_KEY_MD5);
                // A draw already stored is rewritten only when its stored MD5 differs from the one
                // in the reply, so unchanged draws cost no write.
                if (appSQLiteData.isDrawExisted(id)) {
                    //Check MD5
                    Draw draw = appSQLiteData.getDraw(id);
                    if (!draw.getMD5().equals(md5)) {
                        draw = Decoder.decodeJSONToDraw(jsonObj);
                        appSQLiteData.updateDraw(draw);
                    }
                } else {
                    Draw draw = Decoder.decodeJSONToDraw(jsonObj);
                    appSQLiteData.insertDraw(draw);
                }
            }
            appSQLiteData.close();

            // A page shorter than the limit is the last one. With limit 100, a page of 100 rows
            // asks for another page and a page of 37 ends the sync. When exactly 100 rows were
            // left, one more request returns fewer and ends it.
            if (jsonDataArray.length() < limit) {
                AppData.mRuntimeParameters.put("draw", syncVersion);
                AppData.saveRuntimeParameter(mReference.get());

                if (mReference.get() instanceof LoadingActivity) {
                    LoadingActivity activity = (LoadingActivity) mReference.get();
                    activity.onSyncComplete("draw");
                } else if (mReference.get() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) mReference.get();
                    activity.onSyncComplete("draw");
                } else if (mReference.get() instanceof AppGcmListenerService) {
                    AppGcmListenerService service = (AppGcmListenerService) mReference.get();
                    service.onSyncComplete("draw");
                }
            } else {
                if (mReference.get() instanceof LoadingActivity) {
                    LoadingActivity activity = (LoadingActivity) mReference.get();
                    activity.setTotalNumDrawsToSync(totalNumDraws);
                }

                // The next start is recomputed from the database count in syncDraw(), not from
                // fromDrawId, so each page overlaps the last by kExtra draws and the loop moves
                // forward only as complete draws are stored.
                AppServer appServer = new AppServer(mReference.get());
                appServer.syncDraw();
            }
        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
        }
    }

    /**
     * Expects a JSON array of field/value pairs; fields other than the ad key are ignored.
     */
    private void postProcessReqconf(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String field = jsonObj.getString(Protocol.JSON_KEY_FIELD);
                String value = jsonObj.getString(Protocol.JSON_KEY_VALUE);
                //reqconf : adKeyA
                if (field.equals(Protocol.REQCONF_AD_KEY_A)) {
                    // Maps the value through a fixed chain of single-character replacements,
                    // applied in this order, so later replacements see the output of earlier ones.
                    value = value.replace(".", "-")
                            .replace(":", "/")
                            .replace("X", "A")
                            .replace("Q", "P")
                            .replace("L", "6")
                            .replace("I", "1")
                            .replace("Z", "0")
                            .replace("S", "7");
                    // Locale.US keeps the lowercasing independent of the device locale.
                    value = value.toLowerCase(Locale.US);
                    Context context = mReference.get();
                    // The context may already be gone because it is held weakly; the item is
                    // skipped rather than failing.
                    if (context == null) continue;
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    // Writes only when the key is missing or the stored value differs. The
                    // resource default is just a fallback for getString, since contains() has
                    // already confirmed the key. apply() saves asynchronously.
                    if (pref.contains("ad_unit_id")) {
                        String ad_unit_id = pref.getString("ad_unit_id", mReference.get().getString(R.string.ad_unit_id));
                        if (!ad_unit_id.equals(value)) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("ad_unit_id", value);
                            editor.apply();
                        }
                    } else {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("ad_unit_id", value);
                        editor.apply();
                    }
                }
            }
        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
        }
    }

    /**
     * One instance per request. doInBackground returns the response body, or null on any failure,
     * and onPostExecute routes it on the main thread using mAction.
     */
    private class Communication extends AsyncTask<Object, Integer, String> {
        private static final String TAG = "AppServer.Communication";

        private Action mAction;
        private Object[] mParams;

        private Communication(Action action) {
            mAction = action;
        }

        @Override
        protected String doInBackground(Object... params) {
            Log.d(TAG, "action: "+mAction);

            // The arguments are kept so onPostExecute, which receives only the result, can pass
            // them to the postProcess methods.
            mParams = params.clone();

            String url = Protocol.getServerUrl();
            Map<String, Object> httpParams;

            // Loaded lazily on the background thread, so the version map exists before a
            // postProcess method reads or updates it.
            if (AppData.mRuntimeParameters == null) {
                AppData.loadRuntimeParameter(mReference.get());
            }

            switch (mAction) {
                case SYNC:
                    httpParams = Protocol.sync();
                    break;
                case SYNC_CONTENT:
                    httpParams = Protocol.sync((String)params[0]);
                    break;
                case SYNC_DRAW:
                    httpParams = Protocol.syncDraw((int)params[0], (int)params[1]);
                    break;
                case SEND_REGISTRATION_ID_TO_SERVER:
                    url = Protocol.getServerRegistrarUrl();
                    // The uuid field is always sent as an empty string from here.
                    httpParams = Protocol.setRegistrationId((String)params[0], (String)params[1], (String)params[2], "");
                    break;
                case REQCONF:
                    httpParams = Protocol.reqconf();
                    break;
                default:
                    return null;
            }

            HttpRequest request = HttpRequest.get(url, httpParams, true)
                    .readTimeout(READ_TIMEOUT)
                    .connectTimeout(CONNECT_TIMEOUT);

            if (request == null)
                return null;

            try {
                // Only a 200 status yields a body. Any other status, or any exception while
                // reading, gives null, which onPostExecute treats as a failed request.
                if (request.ok()) { //Status code == 200
                    return request.body();
                } else {
                    return null;
                }
            } catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute");

            // SEND_REGISTRATION_ID_TO_SERVER has no case, so a successful registration reply is
            // dropped.
            if (result != null) {
                switch (mAction) {
                    case SYNC:
                        AppServer.this.postProcessSync(result);
                        break;
                    case SYNC_CONTENT:
                        AppServer.this.postProcessSyncContent(result, (String)mParams[0]);
                        break;
                    case SYNC_DRAW:
                        AppServer.this.postProcessSyncDraw(result, (int)mParams[0], (int)mParams[1]);
                        break;
                    case REQCONF:
                        AppServer.this.postProcessReqconf(result);
                        break;
                }
            } else {
                // Only failed SYNC requests are reported. LoadingActivity gets
                // onSyncComplete(false) without a toast; any other context gets a toast, and
                // MainActivity also gets the callback. Failed SYNC_CONTENT, SYNC_DRAW or REQCONF
                // requests produce no callback.
                if (mReference.get() instanceof LoadingActivity) {
                    if (mAction == Action.SYNC) {
                        LoadingActivity activity = (LoadingActivity) mReference.get();
                        activity.onSyncComplete(false);
                    }
                } else {
                    if (mAction == Action.SYNC)
                        Toast.makeText(mReference.get(), mReference.get().getString(R.string.warning_fail_to_connect_server), Toast.LENGTH_SHORT).show();
                    if (mReference.get() instanceof MainActivity) {
                        if (mAction == Action.SYNC) {
                            MainActivity activity = (MainActivity) mReference.get();
                            activity.onSyncComplete(false);
                        }
                    }
                }
            }
        }

        /**
         * Both timeouts are in milliseconds: 15 * 1000 = 15000 ms, or 15 seconds.
         */
        private static final int CONNECT_TIMEOUT = 15 * 1000;
        private static final int READ_TIMEOUT = 15 * 1000;
    }

    /**
     * Builds the server URLs, holds the short JSON keys used in replies, and turns each action
     * into its query parameter map.
     */
    static class Protocol {
        static String getServerUrl() {
            // The base address can be overridden with the "marksix.server" system property; the
            // fixed path is appended to whichever base is used.
            return System.getProperty("marksix.server", "https://www.drawsync.example") + "/lottery/connectors/serve.php";
        }
        static String getServerRegistrarUrl() { return System.getProperty("marksix.server", "https://www.drawsync.example") + "/lottery/connectors/registrar.php"; }
        static String getChartUrl() { return System.getProperty("marksix.server", "https://www.drawsync.example") + "/lottery/chart"; }

        /**
         * ACTION and FIELD share one key, and VALUE and VERSION share another, because they name
         * entries in different replies (sync versus reqconf).
         */
        private static final String JSON_KEY_ACTION = "k";
        private static final String JSON_KEY_VALUE = "v";
        private static final String JSON_KEY_FIELD = "k";
        private static final String JSON_KEY_DATA = "d";
        private static final String JSON_KEY_VERSION = "v";
        private static final String JSON_KEY_TOTAL_NUM_DRAWS = "D";
        private static final String JSON_KEY_ID = "i";
        private static final String JSON_KEY_MD5 = "m";

        private static final String REQCONF_AD_KEY_A = "adkeya";


        /**
         * An empty "sync" value asks for the version list; the overload below names one kind and
         * asks for its content.
         */
        static Map<String, Object> sync() {
            Map<String, Object> httpParams = new HashMap<>();
            httpParams.put("sync", "");
            return httpParams;
        }
        static Map<String, Object> sync(String action) {
            Map<String, Object> httpParams = new HashMap<>();
            httpParams.put("sync", action);
            return httpParams;
        }
        /**
         * Numbers are sent as decimal strings, for example from=241 and limit=100.
         */
        static Map<String, Object> syncDraw(int fromDrawId, int limit) {
            Map<String, Object> httpParams = new HashMap<>();
            httpParams.put("sync", "draw");
            httpParams.put("from", String.valueOf(fromDrawId));
            httpParams.put("limit", String.valueOf(limit));
            return httpParams;
        }
        /**
         * Fields are packed with "::" separators: package is name::version::r, os is "a::" plus
         * the Android release, and model is brand::model.
         */
        static Map<String, Object> setRegistrationId(String regId, String package_name, String package_version, String uuid) {
            final String kRegType = "r";

            Map<String, Object> httpParams = new HashMap<>();
            httpParams.put("register", regId);
            httpParams.put("package", package_name+"::"+package_version+"::"+kRegType);
            httpParams.put("os", "a::"+ Build.VERSION.RELEASE);
            httpParams.put("model", Build.BRAND+"::"+Build.MODEL);
            httpParams.put("uuid", uuid);
            return httpParams;
        }
        static Map<String, Object> reqconf() {
            Map<String, Object> httpParams = new HashMap<>();
            httpParams.put("reqconf", "");
            return httpParams;
        }
    }

    private enum Action {
        SYNC, SYNC_CONTENT, SYNC_DRAW, SEND_REGISTRATION_ID_TO_SERVER, REQCONF
    }

    /**
     * Each method reads a fixed set of short keys, with numbers sent as strings and parsed with
     * Integer.valueOf. If any key is missing, the JSONException is swallowed and null is returned,
     * and that null is what the callers pass on to AppSQLiteData.
     */
    private static class Decoder {
        static Area decodeJSONToArea(JSONObject jsonObject) {
            Area area = null;
            try {
                int id = Integer.valueOf(jsonObject.getString("i"));
                String name_zh = jsonObject.getString("nz");
                String name_en = jsonObject.getString("ne");
                String name_cn = jsonObject.getString("nc");
                area = new Area(id, name_zh, name_en, name_cn);
            } catch (JSONException ignored) {
            }
            return area;
        }
        /**
         * Same keys as an area plus "ia", the area id, which the District constructor takes last.
         */
        static District decodeJSONToDistrict(JSONObject jsonObject) {
            District district = null;
            try {
                int id = Integer.valueOf(jsonObject.getString("i"));
                int areaId = Integer.valueOf(jsonObject.getString("ia"));
                String name_zh = jsonObject.getString("nz");
                String name_en = jsonObject.getString("ne");
                String name_cn = jsonObject.getString("nc");
                district = new District(id, name_zh, name_en, name_cn, areaId);
            } catch (JSONException ignored) {
            }
            return district;
        }
        /**
         * Carries both parent ids ("ia" for area, "id" for district) along with names, addresses,
         * a latlng string and two grid references.
         */
        static Branch decodeJSONToBranch(JSONObject jsonObject) {
            Branch branch = null;
            try {
                int id = Integer.valueOf(jsonObject.getString("i"));
                int areaId = Integer.valueOf(jsonObject.getString("ia"));
                int districtId = Integer.valueOf(jsonObject.getString("id"));
                String name_zh = jsonObject.getString("nz");
                String name_en = jsonObject.getString("ne");
                String name_cn = jsonObject.getString("nc");
                String address_zh = jsonObject.getString("az");
                String address_en = jsonObject.getString("ae");
                String address_cn = jsonObject.getString("ac");
                String latlng = jsonObject.getString("l");
                int grid_ref1 = Integer.valueOf(jsonObject.getString("g1"));
                int grid_ref2 = Integer.valueOf(jsonObject.getString("g2"));
                branch = new Branch(id, name_zh, name_en, name_cn, address_zh, address_en, address_cn, latlng, grid_ref1, grid_ref2, areaId, districtId);
            } catch (JSONException ignored) {
            }
            return branch;
        }
        /**
         * Every listed key must be present, including the result, prize and snowball fields, or
         * the whole draw decodes to null.
         */
        static Draw decodeJSONToDraw(JSONObject jsonObject) {
            Draw draw = null;
            try {
                String strDrawNumbers = jsonObject.getString("rx");
                int specialNumber = Integer.valueOf(jsonObject.getString("rs"));
                int sixUpperBit = Integer.valueOf(jsonObject.getString("rxu"));
                int sixLowerBit = Integer.valueOf(jsonObject.getString("rxl"));
                int unitPrizeForPrize1 = Integer.valueOf(jsonObject.getString("p1"));
                int unitPrizeForPrize2 = Integer.valueOf(jsonObject.getString("p2"));
                int unitPrizeForPrize3 = Integer.valueOf(jsonObject.getString("p3"));
                int unitPrizeForPrize4 = Integer.valueOf(jsonObject.getString("p4"));
                int unitPrizeForPrize5 = Integer.valueOf(jsonObject.getString("p5"));
                int unitPrizeForPrize6 = Integer.valueOf(jsonObject.getString("p6"));
                int unitPrizeForPrize7 = Integer.valueOf(jsonObject.getString("p7"));
                String strWinningUnitForPrize1 = jsonObject.getString("w1");
                String strWinningUnitForPrize2 = jsonObject.getString("w2");
                String strWinningUnitForPrize3 = jsonObject.getString("w3");

                int id = Integer.valueOf(jsonObject.getString("i"));
                String drawAlias = jsonObject.getString("da");
                int drawNo = Integer.valueOf(jsonObject.getString("dn"));
                // The year arrives as an offset, and 2000 is added to it here.
                int year = Integer.valueOf(jsonObject.getString("dy"))+2000;
                int month = Integer.valueOf(jsonObject.getString("dm"));
                int day = Integer.valueOf(jsonObject.getString("dd"));
                int dayOfWeek = Integer.valueOf(jsonObject.getString("dw"));
                int date = Integer.valueOf(jsonObject.getString("dda"));
                String snowballAbbr = jsonObject.getString("sa");
                String snowballNameZh = jsonObject.getString("sz");
                String snowballNameEn = jsonObject.getString("se");
                String snowballNameCn = jsonObject.getString("sc");
                int timeStopSelling = Integer.valueOf(jsonObject.getString("dst"));
                int estimatedPrize1 = Integer.valueOf(jsonObject.getString("dep"));
                int timeLastUpdated = Integer.valueOf(jsonObject.getString("t"));
                String md5 = jsonObject.getString("m");

                // Result numbers and prize figures are grouped into nested objects before building
                // the Draw.
                Draw.DrawResult drawResult = new Draw.DrawResult(strDrawNumbers, specialNumber, sixUpperBit, sixLowerBit);
                Draw.DrawPrize drawPrize = new Draw.DrawPrize(unitPrizeForPrize1, unitPrizeForPrize2, unitPrizeForPrize3, unitPrizeForPrize4, unitPrizeForPrize5, unitPrizeForPrize6, unitPrizeForPrize7, strWinningUnitForPrize1, strWinningUnitForPrize2, strWinningUnitForPrize3);

                draw = new Draw(id, drawAlias, drawNo, year, month, day, dayOfWeek, date, snowballAbbr, snowballNameZh, snowballNameEn, snowballNameCn, timeStopSelling, estimatedPrize1, timeLastUpdated, md5, drawResult, drawPrize);
            } catch (JSONException ignored) {
            }
            return draw;
        }
        /**
         * A plain id, name and value triple under keys "i", "k" and "v".
         */
        static BasicData decodeJSONToBasicData(JSONObject jsonObject) {
            BasicData basicData = null;
            try {
                int id = Integer.valueOf(jsonObject.getString("i"));
                String constName = jsonObject.getString("k");
                String constValue = jsonObject.getString("v");
                basicData = new BasicData(id, constName, constValue);
            } catch (JSONException ignored) {
            }
            return basicData;
        }
        /**
         * A sentence is identified by key name, locale and an index, so one key can hold several
         * texts.
         */
        static Sentence decodeJSONToSentence(JSONObject jsonObject) {
            Sentence sentence = null;
            try {
                int id = Integer.valueOf(jsonObject.getString("i"));
                String keyName = jsonObject.getString("k");
                String locale = jsonObject.getString("l");
                int sentenceIdx = Integer.valueOf(jsonObject.getString("si"));
                String text = jsonObject.getString("s");
                sentence = new Sentence(id, keyName, locale, sentenceIdx, text);
            } catch (JSONException ignored) {
            }
            return sentence;
        }
    }
}
