/*
 * Hosts the shop's web page in an X5 view, lets it reach JsBridge as "cashier", registers for
 * push, binds the built-in printer service and opens a second-screen presentation when a second
 * display exists. Page requests start the picker, scanner or contact chooser with
 * startActivityForResult, and onActivityResult passes each result to callJs with the function
 * named in jsCallback. Pictures go openPicSelector, then cropPic or copyToTemp, then uploadPicked
 * (optional JPEG compression), then uploadPics, whose answer reaches the page through callJs.
 * jsCallback is a single slot, so a newer request replaces the name of one still waiting.
 */
package com.ci123.shop.mamidian.cashier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ci123.service.push.CIPush;
import com.ci123.shop.mamidian.cashier.base.BaseActivity;
import com.ci123.shop.mamidian.cashier.config.Storage;
import com.ci123.shop.mamidian.cashier.config.Urls;
import com.ci123.shop.mamidian.cashier.custom.JsBridge;
import com.ci123.shop.mamidian.cashier.display.SecondDisplay;
import com.ci123.shop.mamidian.cashier.http.HttpUtils;
import com.ci123.shop.mamidian.cashier.http.ProgressRequestListener;
import com.ci123.shop.mamidian.cashier.http.entity.BaseModel;
import com.ci123.shop.mamidian.cashier.printer.util.PrinterSunMi;
import com.ci123.shop.mamidian.cashier.push.AppPushReceiver;
import com.ci123.shop.mamidian.cashier.util.UA;
import com.ci123.shop.mamidian.cashier.util.X5WebView;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The shop's web page in an X5 view; the page starts the native jobs through the "cashier" bridge.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Request codes matched in onActivityResult; JsBridge starts the scanner and contact chooser
     * with REQUEST_SCAN and REQUEST_CONTACTS.
     */
    public static final int REQUEST_PICK_PIC = 1;
    public static final int REQUEST_CROP_PIC = 2;
    public static final int REQUEST_SCAN = 3;
    public static final int REQUEST_CONTACTS = 4;

    public X5WebView x5WebView;
    public SecondDisplay secondDisplay;
    /** 页面回调函数名：选图、扫码、选联系人的结果交给它 */
    public String jsCallback;
    private ProgressDialog mProgressDialog;
    /**
     * Picker options stored by openPicSelector and read only after the picker returns, since the
     * result arrives in a later callback.
     */
    private boolean mCrop;
    private boolean mCompress;
    private int mMinCompress;
    /**
     * Crop destination made in cropPic; the cropper writes into it and REQUEST_CROP_PIC uploads
     * it.
     */
    private File mCropFile;
    /**
     * Kept so onDestroy unbinds only after a successful bind; unbindService on a connection that
     * was never bound throws IllegalArgumentException.
     */
    private boolean mPrinterBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ViewGroup viewParent = findViewById(R.id.webView);
        x5WebView = new X5WebView(this, null);
        viewParent.addView(x5WebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSetting = x5WebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setUserAgentString(UA.save(this, webSetting.getUserAgentString()));
        x5WebView.setWebViewClient(new WebViewClient());
        // The page calls these methods as window.cashier.
        x5WebView.addJavascriptInterface(new JsBridge(this), "cashier");
        String url = getIntent().getStringExtra("url");
        // An intent with no url, or an empty one, opens Urls.HOME_URL.
        x5WebView.loadUrl(TextUtils.isEmpty(url) ? Urls.HOME_URL : url);

        CIPush.getInstance().startRegister(this, new AppPushReceiver(), HomeActivity.class);

        // 商米收银机的内置打印机服务
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // onDestroy unbinds through PrinterSunMi.getInstance(), so that instance must hold the
        // same connService bound here.
        mPrinterBound = bindService(intent, PrinterSunMi.initPrinter(this).connService, Context.BIND_AUTO_CREATE);

        // 副屏
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // Index 0 is the default display; the presentation uses index 1, and any further displays
        // are ignored.
        Display[] displays = displayManager.getDisplays();
        if (displays.length > 1) {
            secondDisplay = new SecondDisplay(this, displays[1]);
            secondDisplay.init();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPrinterBound) {
            unbindService(PrinterSunMi.getInstance().connService);
        }
        if (secondDisplay != null) {
            secondDisplay.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Opens the system image picker; the picked image is cropped when asked, compressed to JPEG
     * when asked and larger than minCompress KB, then uploaded.
     */
    public void openPicSelector(boolean crop, boolean compress, int minCompress) {
        mCrop = crop;
        mCompress = compress;
        mMinCompress = minCompress;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_PIC:
                // A cancelled pick or one without a Uri ends here, so the page's callback is never
                // called.
                if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                    return;
                }
                // With cropping on, the upload waits for the REQUEST_CROP_PIC result.
                if (mCrop) {
                    cropPic(data.getData());
                } else {
                    // The content Uri is copied to a real file because the upload works on file
                    // paths; on a failed copy nothing is uploaded.
                    File picked = copyToTemp(data.getData());
                    if (picked != null) {
                        uploadPicked(picked);
                    }
                }
                break;
            case REQUEST_CROP_PIC:
                if (resultCode == RESULT_OK) {
                    uploadPicked(mCropFile);
                }
                break;
            case REQUEST_SCAN:
                // The scanner reports success with result code 200, not RESULT_OK.
                // JSONObject.quote turns the text into a JS string literal, so abc"1 reaches the
                // page as "abc\"1".
                if (resultCode == 200 && data != null) {
                    callJs(jsCallback, JSONObject.quote(data.getStringExtra("result")));
                }
                break;
            case REQUEST_CONTACTS:
                if (resultCode == RESULT_OK && data != null) {
                    // The extra must hold the inside of an object literal; it is wrapped in braces
                    // and passed as an object.
                    callJs(jsCallback, "{" + data.getStringExtra("result") + "}");
                }
                break;
        }
    }

    private File tempDir() {
        // Falls back to the internal cache when the external cache directory is null, for example
        // when external storage is not mounted.
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), Storage.tempDir);
        dir.mkdirs();
        return dir;
    }

    private void cropPic(Uri uri) {
        // Millisecond timestamps keep successive temp files from overwriting one another.
        mCropFile = new File(tempDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // A 1:1 aspect makes the cropper cut a square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // With return-data false the cropper writes to EXTRA_OUTPUT instead of putting a bitmap in
        // the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropFile));
        startActivityForResult(intent, REQUEST_CROP_PIC);
    }

    private File copyToTemp(Uri uri) {
        File file = new File(tempDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            showError("读取图片失败");
            return null;
        }
    }

    private void uploadPicked(File file) {
        // The threshold is in KB, multiplied as a long: minCompress 200 gives 204800 bytes, so a
        // 300 KB file is recompressed and a 150 KB one is sent as is.
        if (mCompress && file.length() > mMinCompress * 1024L) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            File compressed = new File(tempDir(), "compress_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(compressed)) {
                // Quality 80. If decoding yields null or compress returns false, the original file
                // is uploaded instead.
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    file = compressed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // The answer goes to whatever jsCallback holds at this moment.
        uploadPics(paths, null, null, jsCallback);
    }

    /**
     * Uploads the files to the shop API and hands its answer (a BaseModel) to the page's callback;
     * a given Callback takes the answer instead.
     */
    public void uploadPics(List<String> paths, ProgressRequestListener progressRequestListener, Callback<BaseModel> callback, final String jsCallbackName) {
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new File(path));
        }
        // A caller's Callback takes the answer in place of the default, and jsCallbackName is then
        // not used.
        HttpUtils.upLoadFiles(files, progressRequestListener, callback != null ? callback : new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callJs(jsCallbackName, new Gson().toJson(response.body()));
                } else {
                    // The failure argument is a JS object literal in single quotes; it is
                    // evaluated as script, not parsed as JSON.
                    callJs(jsCallbackName, "{'state':'FAIL','msg':'上传失败'}");
                }
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                callJs(jsCallbackName, "{'state':'FAIL','msg':'上传失败'}");
            }
        });
    }

    /**
     * Hands a result to the page: calls the page's function callback with the given argument.
     */
    public void callJs(final String callback, final String argument) {
        // Posted to the view's thread, because results arrive on network and activity callbacks
        // while loadUrl must run on the UI thread.
        x5WebView.post(new Runnable() {
            @Override
            public void run() {
                // The argument is inserted as written, so it must already be a valid JS expression
                // and callback a callable name.
                x5WebView.loadUrl("javascript:" + callback + "(" + argument + ")");
            }
        });
    }

    public void showLoading(String text) {
        // Closing any open dialog first keeps only one on screen.
        dismiss();
        // Indeterminate and not cancelable: the dialog stays until the page calls dismiss,
        // showSuccess or showError.
        mProgressDialog = ProgressDialog.show(this, null, text, true, false);
    }

    public void showSuccess(String text) {
        dismiss();
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showError(String text) {
        dismiss();
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void dismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
