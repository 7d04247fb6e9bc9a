package com.weltario.play.support;

import android.app.Activity;
import android.content.Intent;

import com.weltario.play.activity.NutsFacebookActivity;
import com.weltario.play.bean.FacebookConfig;
import com.weltario.play.db.DBManager;

/**
 * The game's Facebook actions: each one stores its TAG in FacebookConfig row "1" and starts
 * NutsFacebookActivity, which signs in, acts, and reports to NutsGameSDK.getNutsFacebookCallback().
 */
public class NutsFaceBookSupport {
    private Activity activity;

    public NutsFaceBookSupport(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shares the link, title and texts the server's init sent.
     */
    public void shareLink() {
        start("NUTS_FACEBOOK_SHARE", null);
    }

    /**
     * Shares the image file at imagePath.
     */
    public void sharePhoto(String imagePath) {
        start("NUTS_FACEBOOK_SHARE_PHOTO", imagePath);
    }

    /**
     * Sends a game request; onSuccess's Bundle holds the newly invited friends' ids in "FriendArr".
     */
    public void sendGameRequest() {
        start("NUTS_FACEBOOK_INVITE", null);
    }

    /**
     * Without row "1" (no init yet) the activity reports onFail.
     */
    private void start(String tag, String imagePath) {
        DBManager.Dao<FacebookConfig> dao = DBManager.getInstance(activity).getDao(FacebookConfig.class);
        FacebookConfig facebookConfig = dao.queryById("1");
        if (facebookConfig != null) {
            facebookConfig.setTAG(tag);
            facebookConfig.setBitmapLocal(imagePath);
            dao.newOrUpdate(facebookConfig);
        }
        NutsConstant.isNUtsBindFacebook = false;
        activity.startActivity(new Intent(activity, NutsFacebookActivity.class));
    }
}
