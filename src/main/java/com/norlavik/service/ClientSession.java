/*
 * Holds the state of one connected client, found in Worker.clients by its messenger. It keeps
 * separate listener lists and building maps for real and dummy mode, and an EvaluationProvider
 * bound to this session. It also holds the features granted by authentication and a per-user
 * directory under Worker.externalDataDir, named from a hex MD5 digest of the user ID. running and
 * dummyMode are volatile so a change made on one thread is seen by others.
 */
package com.norlavik.service;

import android.os.Messenger;

import com.norlavik.model.Building;
import com.norlavik.model.FeatureEnum;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State kept for one connected client.
 */
public class ClientSession{
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so LocationHolder and EvaluationProvider can
     * remove messengers while looping over these lists.
     */
    final CopyOnWriteArrayList<Messenger> listeners = new CopyOnWriteArrayList<Messenger>();
    final CopyOnWriteArrayList<Messenger> dummyListeners = new CopyOnWriteArrayList<Messenger>();
    final HashSet<File> buildingFiles = new HashSet<File>();
    final HashMap<File, Building> buildings = new HashMap<File, Building>();

    final HashMap<File, Building> dummyBuildings = new HashMap<File, Building>();
    final EvaluationProvider evaluation = new EvaluationProvider(this);
    final String userId;
    final Messenger messenger;
    final File userDir;
    int timeoutMs = 5000;
    int intervalMs = 5000;
    public volatile boolean running;
    public volatile boolean dummyMode;
    File storageFile;
    File defaultDirectory;

    public ClientSession(Messenger from, String userId){
        this.messenger = from;
        this.userId = userId;
        // hashUserId() reads userId, so userId must be assigned before this line.
        userDir = new File(Worker.externalDataDir, hashUserId() + "/");
        storageFile = userDir;
    }


    /**
     * Stays empty until AuthResponseHandler passes the server's features through setFeatures.
     */
    private EnumSet<FeatureEnum> features = EnumSet.noneOf(FeatureEnum.class);


    private String hashUserId(){
        // Used as the directory name if MD5 is not available.
        String digestedUserId = "default_user";
        //try digesting
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(userId.getBytes());
            final byte[] digest = md.digest();
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; ++i) {
                // Each byte is masked to 0..255 and written in hex without zero padding; for
                // example, byte 0x05 gives "5", not "05", so the name can be shorter than 32
                // characters.
                sb.append(Integer.toHexString(digest[i] & 0xFF));
            }
            digestedUserId = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digestedUserId;
    }

    public String getUserId() {
        return userId;
    }



    /**
     * Feature level
     */
    public void setFeatures(EnumSet<FeatureEnum> features){
        this.features = features;
    }


    public EnumSet<FeatureEnum> getFeatures(){
        return this.features;
    }

}
