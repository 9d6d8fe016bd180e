/*
 * Shows the logo for a fixed delay and then hands off to LoginActivity;
 * AppController.getInstance() is called before the views are set up.
 */
package com.zenledor.apps.raotradersretail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.AppController;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class SplashActivity extends AppCompatActivity {

    Context context;
    ImageView ivLogo,ivWritingLogo,ivBG;
    Handler handler;
    Runnable openLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppController.getInstance();
        context=this;
        getViews();

        // After a fixed 3000 ms the splash opens LoginActivity. finish() removes the splash from
        // the back stack, so Back does not return to it. Leaving the splash first cancels it.
        openLogin=new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(context,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        };
        handler=new Handler();
        handler.postDelayed(openLogin,3000);
    }

    @Override
    protected void onDestroy() {
        // The pending callback is dropped here; without this, the runnable would still run on the
        // main thread after the activity is destroyed and would start the login screen.
        handler.removeCallbacks(openLogin);
        super.onDestroy();
    }

    private void getViews() {
        ivBG=findViewById(R.id.ivBG);
        ivLogo=findViewById(R.id.ivLogo);
        ivWritingLogo=findViewById(R.id.ivWritingLogo);

        // Only ivLogo gets an image, with the same drawable used as placeholder and error
        // fallback; a failure is logged and the timed hand-off still goes ahead.
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.img_rao_traders_logo);
            requestOptions.error(R.drawable.img_rao_traders_logo);
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(R.drawable.img_rao_traders_logo).into(ivLogo);
        }catch (Exception e){e.printStackTrace();}
    }
}
