package com.weltador.game.fantasy;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The app's launcher: shows Unity's player view and hands it to NutsLogic, which serves the
 * game's commands.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        mUnityPlayer.setContentDescription(getString(R.string.game_view_content_description));
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        NutsLogic.GetInstance().Init(this, mUnityPlayer);
    }
}
