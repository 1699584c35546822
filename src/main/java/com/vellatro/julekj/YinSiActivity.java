/*
 * Privacy consent screen shown before the game. If the stored consent flag is true, it starts
 * MainActivity and closes at once. Otherwise it loads the bundled policy page into the web view
 * and waits for a click handler. Agreeing stores true and moves on, disagreeing closes without
 * storing anything, and the privacy handler reads a text asset into a sized dialog. The flag lives
 * in the same preferences file and key that MainActivity reads.
 */
package com.vellatro.julekj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.weiran.lua.StaticFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class YinSiActivity extends AppCompatActivity {

    WebView myWebView;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.yinsi);
        // Published for StaticFunctions before either branch, so it is set even when the activity
        // finishes immediately.
        StaticFunctions.yinSiActivity = this;
        boolean isAgree = getIsAgree();
        if (isAgree){
            showMainActivity();
            // Calling finish after startActivity takes this screen off the back stack.
            finish();
        }else{
            showHtml();
        }
    }
    //保存是否同意隐私政策
    public void writeData(boolean isAgree){
        // commit writes before returning, so a MainActivity started right after sees true.
        SharedPreferences sp = getSharedPreferences("SP",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_agree",isAgree);
        editor.commit();
    }
    public boolean getIsAgree(){
        SharedPreferences sp = getSharedPreferences("SP",MODE_PRIVATE);
        // The default of false means a first launch always shows the policy.
        return sp.getBoolean("is_agree",false);
    }

    private void showHtml(){
        myWebView = findViewById(R.id.yinsi_web);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        myWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setDatabaseEnabled(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // Loads the policy page from the app's assets folder.
        myWebView.loadUrl("file:///android_asset/privacy_policy.html");
    }



    private void showMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    public  void onClickAgree(View view) {
        // The flag is written before MainActivity starts.
        writeData(true);
        showMainActivity();
        finish();
    }


    public  void onClickDisagree(View view) {
        // Nothing is stored, so the policy appears again on the next launch.
        finish();
    }
    public  void onClickPrivacy(View view) {
        showPrivacy("privacy.txt");
    }


    public void showPrivacy(String fileName) {
        //读取asset的文件
        String str = initAssets(fileName);
        // Inflated with a null parent; the dialog's setView supplies its container.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);

        TextView txt = view.findViewById(R.id.tv_title);
        txt.setText("星禾隐私政策");

        TextView txt_content = view.findViewById(R.id.tv_content);
        txt_content.setText(str);

        // show() creates the window whose attributes are changed below.
        dialog= new AlertDialog.Builder(this).setView(view).show();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Example: a 1080 x 2340 screen gives a dialog 864 wide and 1170 tall.
        lp.width = displayMetrics.widthPixels * 4 / 5;
        lp.height = displayMetrics.heightPixels * 1 / 2;
        dialog.getWindow().setAttributes(lp);
        // The transparent background means only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /*** 获取assets目录下的指定文件的内容 */
    public String initAssets( String fileName){
        // Returns null when the asset cannot be opened; try-with-resources closes the stream
        // either way.
        String str = null;
        try (InputStream is =  getAssets().open(fileName)) {
            str = getString(is);
        }catch (IOException e ){
            e.printStackTrace();
        }
        return str;
    }


   public static String getString( InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader( inputStream, "UTF-8" );
        } catch( UnsupportedEncodingException e1 ) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader( inputStreamReader );
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // Each line gets a trailing newline, so text without a final newline gains one. An
            // empty stream gives an empty string, and a read error returns the lines read so far.
            while ((line = reader.readLine()) != null) {
                sb.append( line );
                sb.append("\n");
            }
        } catch( IOException e ) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}
