package com.weltalin.travellingdoaa;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    MediaPlayer media;
    private Handler handler = new Handler();
    Runnable closeTimer;

    ImageButton imageButton;
    Button closeButton;
    boolean setting = false;
    boolean voice1 = false;
    boolean voice2 = false;
    boolean voice3 = false;
    boolean voice4 = false;
    boolean voice5 = false;
    boolean playing = false;
    /**
     * Time in milliseconds from launch to the automatic close, matched to the chosen clip. For
     * example, voice 2 closes after 17000 ms.
     */
    int closeDelay = 31000;
    int raw = R.raw.duaaalsafar;
    RadioGroup radioGroup;
    RadioButton voice1Btn;
    RadioButton voice2Btn;
    RadioButton voice3Btn;
    RadioButton voice4Btn;
    RadioButton voice5Btn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the screen on while the clip plays, so the device does not sleep before the timed
        // close.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imageButton = findViewById(R.id.imageButton);
        closeButton = findViewById(R.id.button);
        radioGroup = findViewById(R.id.radiogp);
        voice1Btn = findViewById(R.id.radioButton1);
        voice2Btn = findViewById(R.id.radioButton2);
        voice3Btn = findViewById(R.id.radioButton3);
        voice4Btn = findViewById(R.id.radioButton4);
        voice5Btn = findViewById(R.id.radioButton5);
        // Both the file name and the "value" key must match the ones written in the voice click
        // handlers.
        SharedPreferences shared = getSharedPreferences("sharedFile", MODE_PRIVATE);

        // The stored voice number, 1 to 5, defaults to 1. Any other value keeps the field defaults
        // (duaaalsafar, 31000 ms) and leaves no radio button checked.
        int val = shared.getInt("value", 1);
        if (val == 1) {
            raw = R.raw.duaaalsafar;
            closeDelay = 31000;
            voice1Btn.setChecked(true);
        }
        if (val == 2) {
            raw = R.raw.voice2;
            closeDelay = 17000;
            voice2Btn.setChecked(true);
        }
        if (val == 3) {
            raw = R.raw.voice3;
            closeDelay = 23000;
            voice3Btn.setChecked(true);
        }
        if (val == 4) {
            raw = R.raw.voice4;
            closeDelay = 80000;
            voice4Btn.setChecked(true);
        }
        if (val == 5) {
            raw = R.raw.basic;
            closeDelay = 24000;
            voice5Btn.setChecked(true);
        }
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingclick();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 close();

            }
        });

        // All five voice handlers share one pattern: they clear the other flags, save this voice's
        // number and switch the clip if audio is already playing.
        voice1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voice1 = true;
                voice2 = false;
                voice3 = false;
                voice4 = false;
                voice5 = false;


                // apply() writes asynchronously, and the choice is used on the next launch.
                SharedPreferences shared = getSharedPreferences("sharedFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("value", 1);
                editor.apply();

                // Before playback starts, a choice is only saved, and startClip still plays the raw
                // value picked in onCreate. Once playing, the current clip is released, the new one
                // starts from the beginning, and the close timer restarts with the new clip's time
                // less the two seconds that playback waits at launch.
                if (playing == true) {
                    media.stop();
                    media.release();
                    media = MediaPlayer.create(MainActivity.this, R.raw.duaaalsafar);
                    media.start();
                    handler.removeCallbacks(closeTimer);
                    handler.postDelayed(closeTimer, 31000 - 2000);
                }


            }
        });


        voice2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voice2 = true;
                voice1 = false;
                voice3 = false;
                voice4 = false;
                voice5 = false;


                SharedPreferences shared = getSharedPreferences("sharedFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("value", 2);
                editor.apply();

                if (playing == true) {
                    media.stop();
                    media.release();
                    media = MediaPlayer.create(MainActivity.this, R.raw.voice2);
                    media.start();
                    handler.removeCallbacks(closeTimer);
                    handler.postDelayed(closeTimer, 17000 - 2000);
                }

            }
        });

        voice3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voice3 = true;
                voice2 = false;
                voice1 = false;
                voice4 = false;
                voice5 = false;

                SharedPreferences shared = getSharedPreferences("sharedFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("value", 3);
                editor.apply();

                if (playing == true) {
                    media.stop();
                    media.release();
                    media = MediaPlayer.create(MainActivity.this, R.raw.voice3);
                    media.start();
                    handler.removeCallbacks(closeTimer);
                    handler.postDelayed(closeTimer, 23000 - 2000);
                }

            }
        });

        voice4Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voice4 = true;
                voice2 = false;
                voice3 = false;
                voice1 = false;
                voice5 = false;

                SharedPreferences shared = getSharedPreferences("sharedFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("value", 4);
                editor.apply();

                if (playing == true) {
                    media.stop();
                    media.release();
                    media = MediaPlayer.create(MainActivity.this, R.raw.voice4);
                    media.start();
                    handler.removeCallbacks(closeTimer);
                    handler.postDelayed(closeTimer, 80000 - 2000);
                }

            }
        });
        voice5Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voice5 = true;
                voice4 = false;
                voice2 = false;
                voice3 = false;
                voice1 = false;

                SharedPreferences shared = getSharedPreferences("sharedFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("value", 5);
                editor.apply();

                if (playing == true) {
                    media.stop();
                    media.release();
                    media = MediaPlayer.create(MainActivity.this, R.raw.basic);
                    media.start();
                    handler.removeCallbacks(closeTimer);
                    handler.postDelayed(closeTimer, 24000 - 2000);
                }

            }
        });

        // Starts the chosen clip once, two seconds after launch.
        Runnable startClip = new Runnable() {
            @Override
            public void run() {

                // playing guards against creating a second player if startClip runs again.
                if (playing == false) {
                    media = MediaPlayer.create(MainActivity.this, raw);
                    media.start();
                }
                playing = true;
            }

        };


        // Stops any audio still playing, then ends the activity.
        final Runnable closer = new Runnable() {
            @Override
            public void run() {

                // media is always non-null here because closeTimer fires after startClip has
                // created the player. A clip shorter than closeDelay has already stopped, hence the
                // check.
                if (media.isPlaying())
                    media.stop();
                finish();

            }

        };

        // Runs after closeDelay ms, or after the new clip's time once a voice is switched, and
        // schedules closer 100 ms later unless settings are open.
        closeTimer = new Runnable()
        {
            @Override
            public void run() {
                // Reads setting when the timer fires, so an open settings panel cancels the
                // automatic close until a voice switch reposts it.
                if (setting == false) {
                    handler.postDelayed(closer , 100);
                }
            }
        };

        handler.postDelayed(startClip, 2000);
        // closeDelay is read here, once, so later changes to closeDelay do not move this timer.
        // Every closeDelay value set in onCreate is at least 17000, so it fires well after
        // playback starts at 2000.
        handler.postDelayed(closeTimer, closeDelay);

    }


    /**
     * Toggles the voice picker. The first tap shows it and marks setting, which holds off the
     * automatic close in closeTimer.
     */
    public void settingclick() {
        if (setting == false) {
            radioGroup.setVisibility(View.VISIBLE);
            handler.removeCallbacks(this::close);
            setting = true;
            closeDelay = 120000;

        } else if (setting == true) {
            radioGroup.setVisibility(View.INVISIBLE);
            setting = false;
        }

    }

    public void close() {
        // playback only starts two seconds after launch, so the player may not exist yet, and
        // the pending start and close timers are dropped so that nothing plays after this
        handler.removeCallbacksAndMessages(null);
        if (media != null && media.isPlaying())
            media.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The timers use the player, so they go before it is released.
        handler.removeCallbacksAndMessages(null);
        if (media != null)
            media.release();
        super.onDestroy();
    }
}
