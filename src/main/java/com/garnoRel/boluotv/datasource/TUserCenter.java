/*
 * Loads the saved lists from disk, updates them in memory, and writes each list back to its own
 * JSON-array file after a change. Search history holds plain strings and is compared by equality.
 * The other four lists hold JSONObjects that are matched by their "id" string, and an object with
 * no "id" matches any other object that also has no "id". The add methods remove the first entry
 * with the same key before inserting, so re-adding an item moves it rather than duplicating it.
 * The read methods clear their list first, so calling one again replaces the list instead of
 * appending to it.
 */
package com.garnoRel.boluotv.datasource;

import com.garnoRel.boluotv.util.FileUtil;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps search history, play history, favourites, WC favourites and support records in memory.
 * Each list mirrors its own file under MobileUtil.getDataCacheDir(kProfileDir), and every change
 * rewrites that whole file from the list.
 */
public class TUserCenter {
    /**
     * Oldest search first, because addSearchKeys appends the newest key at the end.
     */
    public List<String> historyList = new ArrayList<>();
    /**
     * Newest play first, because addPlayHistory inserts at index 0.
     */
    public List<JSONObject> playList = new ArrayList<>();
    /**
     * Kept in insertion order, with the latest favourite at the end.
     */
    public List<JSONObject> favList = new ArrayList<>();
    public List<JSONObject> supportList = new ArrayList<>();
    public List<JSONObject> wcFavList = new ArrayList<>();

    /**
     * Search history is not loaded here; readHistoryList has to be called on its own.
     */
    public void readAllData() {
        readFavList();
        readPlayList();
        readSupportFavList();
        readWCFavList();
    }

    public void clearHistory() {
        historyList.clear();
        String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/historySearch.dat";
        FileUtil.deleteFile(strFilePath);
    }

    /**
     * Moves an existing key to the end instead of adding a second copy. For example, ["a","b"]
     * plus "a" becomes ["b","a"].
     */
    public void addSearchKeys(String strKey) {
        int i;
        // Only the first equal entry is removed, and the loop then stops.
        for(i=0;i< historyList.size();i++) {
            String strTxt = historyList.get(i);
            if(strTxt.equals(strKey)) {
                historyList.remove(i);
                break;
            }
        }
        historyList.add(strKey);

        //write into file
        String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/historySearch.dat";
        try {
            JSONArray objList = new JSONArray();
            // The whole list is written each time, so the file always matches memory after a
            // successful write.
            for (i = 0; i< historyList.size(); i++) {
                String strTxt = historyList.get(i);
                objList.put(strTxt);
            }
            FileUtil.writeString(strFilePath, objList.toString());
        } catch(Exception ex) {
            SLog.e(ex.getMessage(),ex);
        }
    }

    /**
     * Entries read before a parse failure stay in the list, and the error is only logged.
     */
    public void readHistoryList() {
        historyList.clear();
        String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/historySearch.dat";
        if(FileUtil.fileExists(strFilePath)) {
            try {
                String strTxt = FileUtil.file2Json(strFilePath);
                JSONArray objList = new JSONArray(strTxt);
                for (int i = 0; i < objList.length(); i++) {
                    String strItem = objList.getString(i);
                    historyList.add(strItem);
                }
            } catch (Exception ex) {
                SLog.e(ex.getMessage(), ex);
            }
        }
    }

    /**
     * This changes the caller's object by adding "playtime" (epoch milliseconds) and resetting
     * "deletemark". For example, ids [A,B] plus B become [B,A].
     */
    public void addPlayHistory(JSONObject objData) {
        int i;
        for(i=0;i< playList.size();i++) {
            JSONObject objHistory = playList.get(i);
            String strId = objHistory.optString("id");
            String strNew = objData.optString("id");
            if(strId.equals(strNew)) {
                playList.remove(i);
                break;
            }
        }
        Date date = new Date();
        try {
            objData.put("playtime", date.getTime());
            // The mark is cleared so a re-played item is not removed by the next editPlayHistory.
            objData.put("deletemark", false);
            // Inserted at the front, unlike the favourite lists, which append.
            playList.add(0, objData);

            savePlayList();
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }

    private void savePlayList() {
        try {
            //write into file
            String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/playhistory.dat";
            JSONArray objList = new JSONArray();
            for (int i = 0; i < playList.size(); i++) {
                JSONObject dataItem = playList.get(i);
                objList.put(dataItem);
            }
            FileUtil.writeString(strFilePath, objList.toString());
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }

    /**
     * Only JSONException is caught, and an empty file leaves the list empty without parsing.
     */
    public void readPlayList() {
        playList.clear();
        String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/playhistory.dat";
        if(FileUtil.fileExists(strFilePath)) {
            try {
                String strTxt = FileUtil.file2Json(strFilePath);
                if(!MobileUtil.isEmptyString(strTxt)) {
                    JSONArray objList = new JSONArray(strTxt);
                    for (int i = 0; i < objList.length(); i++) {
                        JSONObject dataItem = objList.optJSONObject(i);
                        playList.add(dataItem);
                    }
                }
            } catch (JSONException ex) {
                SLog.e(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Removes every entry whose "deletemark" is true, then rewrites playhistory.dat. The flags
     * must already be set on the list's objects.
     */
    public void editPlayHistory() {
        // The loop runs backwards so that removing index i does not shift entries that have not
        // been visited yet.
        for (int i = playList.size()-1; i >= 0; i--) {
            JSONObject objData = playList.get(i);
            boolean bState = objData.optBoolean("deletemark");
            if(bState) {
                playList.remove(i);
            }
        }
        savePlayList();
    }

    /**
     * Works like editPlayHistory but for favourites, and saves to favhistory.dat.
     */
    public void editFavHistory() {
        for (int i = favList.size()-1; i >= 0; i--) {
            JSONObject objData = favList.get(i);
            boolean bState = objData.optBoolean("deletemark");
            if(bState) {
                favList.remove(i);
            }
        }
        saveFavHistory();
    }

    public void readFavList() {
        favList.clear();
        String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/favhistory.dat";
        if(FileUtil.fileExists(strFilePath)) {
            try {
                String strTxt = FileUtil.file2Json(strFilePath);
                if(!MobileUtil.isEmptyString(strTxt)) {
                    JSONArray objList = new JSONArray(strTxt);
                    for (int i = 0; i < objList.length(); i++) {
                        JSONObject dataItem = objList.optJSONObject(i);
                        favList.add(dataItem);
                    }
                }
            } catch (JSONException ex) {
                SLog.e(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Replaces any favourite with the same id and appends this one at the end with "deletemark"
     * cleared.
     */
    public void addFavHistory(JSONObject objData) {
        int i;
        for(i=0;i< favList.size();i++) {
            JSONObject objFav = favList.get(i);
            String strId = objFav.optString("id");
            String strNew = objData.optString("id");
            if(strId.equals(strNew)) {
                favList.remove(i);
                break;
            }
        }

        try {
            objData.put("deletemark", false);
            favList.add(objData);

            saveFavHistory();
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }

    private void saveFavHistory() {
        try {
            //write into file
            String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/favhistory.dat";
            JSONArray objList = new JSONArray();
            for (int i = 0; i < favList.size(); i++) {
                JSONObject dataItem = favList.get(i);
                objList.put(dataItem);
            }
            FileUtil.writeString(strFilePath, objList.toString());
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }

    /**
     * Compares ids only, so an objData without "id" counts as a favourite when any stored entry
     * also lacks one.
     */
    public boolean isFav(JSONObject objData) {
        int i;
        for(i=0;i< favList.size();i++) {
            JSONObject objFav = favList.get(i);
            String strId = objFav.optString("id");
            String strNew = objData.optString("id");
            if(strId.equals(strNew)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file is rewritten even when no entry matched, which leaves its content the same as the
     * list.
     */
    public void cancelFav(JSONObject objData) {
        int i;
        for(i=0;i< favList.size();i++) {
            JSONObject objFav = favList.get(i);
            String strId = objFav.optString("id");
            String strNew = objData.optString("id");
            if(strId.equals(strNew)) {
                favList.remove(i);
                break;
            }
        }

        try {
            //write into file
            String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/favhistory.dat";
            JSONArray objList = new JSONArray();
            // This reuses i from the search loop; it is reset to 0 here.
            for (i = 0; i < favList.size(); i++) {
                JSONObject dataItem = favList.get(i);
                objList.put(dataItem);
            }
            FileUtil.writeString(strFilePath, objList.toString());
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }

    /**
     * strId must be non-null, because equals is called on it.
     */
    public boolean isWCFavHistory(String strId) {
        int i;
        for(i=0;i< wcFavList.size();i++) {
            JSONObject objFav = wcFavList.get(i);
            String strNew = objFav.optString("id");
            if(strId.equals(strNew)) {
                return true;
            }
        }
        return false;
    }

    public void readWCFavList() {
        wcFavList.clear();
        String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/wcfavhistory.dat";
        if(FileUtil.fileExists(strFilePath)) {
            try {
                String strTxt = FileUtil.file2Json(strFilePath);
                if(!MobileUtil.isEmptyString(strTxt)) {
                    JSONArray objList = new JSONArray(strTxt);
                    for (int i = 0; i < objList.length(); i++) {
                        JSONObject dataItem = objList.optJSONObject(i);
                        wcFavList.add(dataItem);
                    }
                }
            } catch (JSONException ex) {
                SLog.e(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Unlike addFavHistory, this sets no "deletemark" and does not change objData.
     */
    public void addWCFavHistory(JSONObject objData) {
        int i;
        for(i=0;i< wcFavList.size();i++) {
            JSONObject objFav = wcFavList.get(i);
            String strId = objFav.optString("id");
            String strNew = objData.optString("id");
            if(strId.equals(strNew)) {
                wcFavList.remove(i);
                break;
            }
        }

        try {
            wcFavList.add(objData);

            saveWCFavHistory();
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }

    /**
     * Removes the first entry with a matching id and then saves, even if nothing was removed.
     */
    public void cancelWCFavHistory(JSONObject objData) {
        int i;
        for(i=0;i< wcFavList.size();i++) {
            JSONObject objFav = wcFavList.get(i);
            String strId = objFav.optString("id");
            String strNew = objData.optString("id");
            if(strId.equals(strNew)) {
                wcFavList.remove(i);
                break;
            }
        }

        try {
            saveWCFavHistory();
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }

    private void saveWCFavHistory() {
        try {
            //write into file
            String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/wcfavhistory.dat";
            JSONArray objList = new JSONArray();
            for (int i = 0; i < wcFavList.size(); i++) {
                JSONObject dataItem = wcFavList.get(i);
                objList.put(dataItem);
            }
            FileUtil.writeString(strFilePath, objList.toString());
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }
    /**
     * @return the stored supportState for the id, or -1 if there is none
     */
    public int isSupportHistory(String strId) {
        // A matching entry that has no "supportState" returns 0, because optInt falls back to 0.
        // strId must be non-null.
        int i;
        for(i=0;i< supportList.size();i++) {
            JSONObject objSupport = supportList.get(i);
            String strNew = objSupport.optString("id");
            if(strId.equals(strNew)) {
                return objSupport.optInt("supportState");
            }
        }
        return -1;
    }

    /**
     * At most one record per id is kept: an earlier record with the same id is replaced, and the
     * new one goes at the end.
     */
    public void addSupportHistory(JSONObject objData) {
        int i;
        for(i=0;i< supportList.size();i++) {
            JSONObject objFav = supportList.get(i);
            String strId = objFav.optString("id");
            String strNew = objData.optString("id");
            if(strId.equals(strNew)) {
                supportList.remove(i);
                break;
            }
        }

        try {
            supportList.add(objData);

            saveSupportHistory();
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }

    private void saveSupportHistory() {
        try {
            //write into file
            String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/supportHistory.dat";
            JSONArray objList = new JSONArray();
            for (int i = 0; i < supportList.size(); i++) {
                JSONObject dataItem = supportList.get(i);
                objList.put(dataItem);
            }
            FileUtil.writeString(strFilePath, objList.toString());
        } catch (Exception ex) {
            SLog.e(ex.getMessage(), ex);
        }
    }

    /**
     * Loads supportHistory.dat the same way readFavList loads favourites, without changing
     * anything.
     */
    public void readSupportFavList() {
        supportList.clear();
        String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kProfileDir)+"/supportHistory.dat";
        if(FileUtil.fileExists(strFilePath)) {
            try {
                String strTxt = FileUtil.file2Json(strFilePath);
                if(!MobileUtil.isEmptyString(strTxt)) {
                    JSONArray objList = new JSONArray(strTxt);
                    for (int i = 0; i < objList.length(); i++) {
                        JSONObject dataItem = objList.optJSONObject(i);
                        supportList.add(dataItem);
                    }
                }
            } catch (JSONException ex) {
                SLog.e(ex.getMessage(), ex);
            }
        }
    }
}
