/*
 * Saves a list of FragmentInfo records to one JSON text file in Constant.VIDEO_FOLDER and loads it
 * back. writeDataToFile turns each record into an object inside a "data" array and passes the
 * serialized text to Writefile, which overwrites the file. analyticalData checks that the file
 * exists, loads the text through read, and parses the same ten keys back into new FragmentInfo
 * objects. The key names in both methods must stay identical for a record to survive the round
 * trip. writeError writes a separate text file under the app's external files directory.
 */
package com.quasalio.onemovie.load;

import android.content.Context;

import com.quasalio.onemovie.bean.FragmentInfo;
import com.quasalio.onemovie.constant.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDataCache {
    /**
     * Public and mutable; each path here is built from it at call time, so changing it moves both
     * reads and writes.
     */
    public static String VideoFileName = "video.txt";

    public static boolean isExistVideoFile(){
        String filePath = Constant.VIDEO_FOLDER + File.separator + VideoFileName;
        File  file = new  File(filePath);
        return file.exists();
    }
    /**
     * Returns null, not an empty list, when the file is missing, the "data" array is empty, or any
     * JSON error occurs. A single record lacking one of the ten keys throws, which discards the
     * whole list.
     */
    public static ArrayList<FragmentInfo> analyticalData(){
        if(isExistVideoFile()){
            String filePath = Constant.VIDEO_FOLDER + File.separator + VideoFileName;
            // read wraps an IOException in a RuntimeException, and only JSONException is caught
            // below, so a read failure reaches the caller.
            String content = read(filePath);
            try {
                JSONObject mJsonObjectALL = new JSONObject(content);
                JSONArray mJsonArray = mJsonObjectALL.getJSONArray("data");
                int length = mJsonArray.length();
                if(length>0){
                    ArrayList<FragmentInfo> list = new ArrayList<>();
                    for(int i=0; i<length; i++){
                        JSONObject jobject = mJsonArray.getJSONObject(i);
                        String thumbUrl = jobject.getString("thumbUrl");
                        String videoUrl = jobject.getString("videoUrl");
                        String title = jobject.getString("title");
                        String _cmment = jobject.getString("comment");

                        int _id = jobject.getInt("id");
                        long _size = jobject.getLong("size");
                        double seconds = jobject.getDouble("seconds");
                        int commentCount = jobject.getInt("commentCount");
                        int shareCount = jobject.getInt("shareCount");

                        boolean isLoaded = jobject.getBoolean("isLoaded");

                        FragmentInfo fragmentInfo = new FragmentInfo();
                        fragmentInfo.setThumbUrl(thumbUrl);
                        fragmentInfo.setVideoUrl(videoUrl);
                        fragmentInfo.setTitle(title);
                        fragmentInfo.setComment(_cmment);

                        fragmentInfo.setId(_id);
                        fragmentInfo.setSize(_size);
                        fragmentInfo.setSeconds(seconds);
                        fragmentInfo.setCommentCount(commentCount);
                        fragmentInfo.setShareCount(shareCount);
                        fragmentInfo.setLoaded(isLoaded);

                        list.add(fragmentInfo);
                    }
                    if(list.size()>0)
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * An empty list writes nothing and leaves any earlier file in place. A record whose put throws
     * is skipped while the rest are kept; for example, three records where one has a NaN seconds
     * value produce a file holding two.
     */
    public static void writeDataToFile(ArrayList<FragmentInfo> list){
        int size = list.size();
        if (size>0){
            JSONObject mJsonObjectALL = new JSONObject();
            JSONArray mJsonArray = new JSONArray();
            for(int i=0; i<size;i++){
                JSONObject mJsonObject = new JSONObject();
                FragmentInfo info = list.get(i);
                try {
                    mJsonObject.put("thumbUrl",info.getThumbUrl());
                    mJsonObject.put("videoUrl",info.getVideoUrl());
                    mJsonObject.put("title",info.getTitle());
                    mJsonObject.put("comment",info.getComment());
                    mJsonObject.put("id",info.getId());
                    mJsonObject.put("size",info.getSize());
                    mJsonObject.put("seconds",info.getSeconds());
                    mJsonObject.put("commentCount",info.getCommentCount());
                    mJsonObject.put("shareCount",info.getShareCount());
                    mJsonObject.put("isLoaded",info.isLoaded());
                    mJsonArray.put(mJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                mJsonObjectALL.put("data",mJsonArray);
                // FileOutputStream opened on a path truncates it, so this replaces the cached list
                // rather than appending to it.
                Writefile(Constant.VIDEO_FOLDER+ File.separator+VideoFileName,
                        mJsonObjectALL.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Each line is appended followed by "\n", so a non-empty result always ends with a newline and
     * "\r\n" endings become "\n". A missing file raises FileNotFoundException, which is rethrown
     * as a RuntimeException.
     */
    public static String read(String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new FileReader(
                    new File(fileName).getAbsoluteFile()));
            try {
                String s;
                while ((s = in.readLine()) != null) {
                    sb.append(s);
                    sb.append("\n");
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
    /**
     * Encodes the text with the platform default charset and overwrites path. Failures, such as a
     * missing parent folder, are only printed, so the caller cannot tell whether the write
     * succeeded.
     */
    public static void Writefile(String path,String file){
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(file.getBytes());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Each call overwrites "error.txt", so only the latest error is kept. Only file-open and write
     * exceptions are caught and printed; any other exception reaches the caller.
     */
    public static void writeError(Context mContext,String error){
        FileOutputStream out = null;
        try {
            String path = mContext.getExternalFilesDir(null).
                    getPath()+ File.separator+"error"+".txt";
            out = new FileOutputStream(path);
            out.write(error.getBytes());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
