/*
 * Signs a user in: the button handler checks that both fields are non-empty, then
 * loginServerRequest checks connectivity and whether a request is already running before it posts
 * the credentials with request code 41. When a response arrives, handleServerResponse stores the
 * session values and permission flags through DataSaving, marks the user as logged in and opens
 * MainActivity. Every user message goes through showToast, which replaces any toast still on
 * screen.
 */
package com.zenledor.apps.raotradersretail;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.DataSaving;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;

import helper.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Context context;
    ImageView ivLogo;
    EditText etUserName,etPassword;
    Button btnLogin;
    /**
     * The last toast shown, kept so showToast can cancel it before it shows the next one.
     */
    Toast toast;
    DataSaving dataSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context=this;
        // Created here because handleServerResponse writes all session and permission values
        // through it.
        dataSaving=new DataSaving();
        getViews();
    }

    private void getViews() {
        ivLogo=findViewById(R.id.ivLogo);
        etUserName=findViewById(R.id.etUserName);
        etPassword=findViewById(R.id.etPassword);
        btnLogin=findViewById(R.id.btnLogin);

        // The placeholder and error drawables are the same image that is loaded, so the logo
        // appears even if Glide fails; any exception is only logged.
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.img_rao_traders_logo);
            requestOptions.error(R.drawable.img_rao_traders_logo);
            Glide.with(context).setDefaultRequestOptions(requestOptions).
                    load(R.drawable.img_rao_traders_logo).into(ivLogo);
        }catch (Exception e){e.printStackTrace();}

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it is out of the way when a toast
                // or progress display appears.
                MainActivity.hideKeyboard(LoginActivity.this,false,null);
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                String userName=etUserName.getText().toString().trim();
                String password=etPassword.getText().toString().trim();
                if (userName.isEmpty()){
                    showToast("Plz enter user name",Toast.LENGTH_LONG,Gravity.CENTER);
                    return;
                }
                if (password.isEmpty()){
                    showToast("Plz enter password",Toast.LENGTH_LONG,Gravity.CENTER);
                    return;
                }

                loginServerRequest(userName,password);
            }
        });
    }

    private void loginServerRequest(String userName, String password) {
        // When there is no active connected network, nothing is sent and the user is told.
        if(!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG,Gravity.CENTER);
            return;
        }
        // A shared static flag blocks a second post while one is still running, so repeated taps
        // send only one login; this return shows no message.
        if(LoopJRequestHandler.IS_REQUEST_IN_PROCESS){
            return;
        }
        RequestParams params=new RequestParams();
        params.put("uname",userName);
        params.put("pass",password);
        // The MAC and IP fields are optional: if either lookup throws, the error is logged and
        // that parameter is left out of the request.
        try {
            params.put("mac", Utils.getMACAddress("wlan0"));
        } catch (Exception e) {e.printStackTrace();}

        try {
            params.put("ip", Utils.getIPAddress(true));
        } catch (Exception e) { e.printStackTrace();}

        // Request code 41 is the value handleServerResponse matches, which ties the response back
        // to this login request.
        LoopJRequestHandler handler=new LoopJRequestHandler(context,41,
                null,getString(R.string.logging_in));

        WebRequestHandlerInstance.post("welcome/loginAPI",params,handler);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public void showToast(String message, int length, int gravity ) {
        if(toast!=null){
            toast.cancel();
        }
        toast = Toast.makeText(context, message, length);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Only code 41 is handled, and other codes are ignored. Each top-level field is read with
     * getString, which throws on a missing key and sends control to the catch; there the user gets
     * a retry toast and stays on this screen. Values written before the failure stay saved.
     */
    public void handleServerResponse(int requestCodeId, JSONObject response) {
        if(requestCodeId== 41){
            try {
                dataSaving.setPrefValue(context,"token",
                        response.getString("token"));
                dataSaving.setPrefValue(context,"company_id",
                        response.getString("company_id"));
                dataSaving.setPrefValue(context,"uid",
                        response.getString("uid"));
                dataSaving.setPrefValue(context,"cashaccount",
                        response.getString("cashaccount"));
                dataSaving.setPrefValue(context,"salesmen",
                        response.getString("salesmen"));
                dataSaving.setPrefValue(context,"uname",
                        response.getString("uname"));
                dataSaving.setIsLogin(context,true);

                // desc arrives as JSON text rather than as an object, so it is parsed again before
                // vouchers and reports are read.
                JSONObject descObject=new JSONObject(response.getString("desc"));
                JSONObject vouchersObject=descObject.getJSONObject("vouchers");
                JSONObject reportsObject=descObject.getJSONObject("reports");

                // Each report key is stored under its own name. value is set to "0" once, before
                // the loop, and is replaced only when getString succeeds, so a failed read stores
                // whatever the previous key held.
                Iterator<String> iteratorReports=reportsObject.keys();
                String key,value="0";
                while (iteratorReports.hasNext()){
                    key=iteratorReports.next();
                    try {value=reportsObject.getString(key);}catch (JSONException exception){}
                    dataSaving.setPrefValue(context,key,value);
                }

                // Voucher permissions sit two levels deep and are flattened by joining the keys:
                // voucher "sale" with permission "add" is stored under "saleadd". voucherValue
                // goes back to "0" for each voucher.
                Iterator<String> iteratorVouchers=vouchersObject.keys();
                String voucherKey,permissionKey;
                while (iteratorVouchers.hasNext()){
                    voucherKey=iteratorVouchers.next();
                    JSONObject voucherObject=vouchersObject.getJSONObject(voucherKey);
                    Iterator<String> iterator=voucherObject.keys();
                    String voucherValue="0";
                    while (iterator.hasNext()){
                        permissionKey=iterator.next();
                        try {voucherValue=voucherObject.getString(permissionKey);}catch (JSONException exception){}
                        dataSaving.setPrefValue(context,voucherKey+permissionKey,voucherValue);
                    }
                }

                // finish() removes the login screen, so Back from MainActivity does not return
                // here.
                Intent intent=new Intent(context,MainActivity.class);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("Something wrong happened. Try again",Toast.LENGTH_LONG,Gravity.CENTER);
            }

        }
    }
}
