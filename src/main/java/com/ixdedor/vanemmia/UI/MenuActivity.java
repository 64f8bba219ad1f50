/*
 * Runs the start menu. On creation it starts two asynchronous requests, one for slide data and one
 * for info, wires the ad listeners, builds the exit ad dialog and starts a background service.
 * Slide data arrives as a JSON string that is normalized, URL-safe base64-decoded, cached in Prefs
 * under "dataAds" and parsed into ServerConfig entries. If the request fails, the cached copy is
 * parsed instead. A non-empty slide list hides the static banner and shows a ViewPager that a
 * Timer advances every two seconds, wrapping back to the first page. The play button opens
 * MainActivity and an interstitial only once the storage permissions are held.
 */
package com.ixdedor.vanemmia.UI;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.util.Prefs;
import com.ixdedor.vanemmia.util.DimenUtil;
import com.ixdedor.vanemmia.util.UrlSafeBase64;
import com.ixdedor.vanemmia.model.MusicApplication;
import com.ixdedor.vanemmia.model.ServerConfig;
import com.ixdedor.vanemmia.network.ServiceFactory;
import com.ixdedor.vanemmia.fragment.AdFragment;
import com.ixdedor.vanemmia.reciever.RedmineBroadcast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import loveplayer.ads.dialog.AdDialog;
import loveplayer.ads.listener.LaunchListener;
import loveplayer.ads.manager.AdLoader.AdListener;
import loveplayer.ads.manager.AdManager;
import loveplayer.ads.util.AdLauncher;
import loveplayer.ads.util.PermissionUtil;
import loveplayer.ads.util.ServiceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MenuActivity extends AppCompatActivity {
    private AdDialog adDialog;
    private MusicApplication app;
    private AdManager adManager;
    /**
     * Checked one by one in hasPermissions and requested together in requestPermissions before the
     * player can open.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    ArrayList<ServerConfig> ads;
    ImageView banner;
    /**
     * Starts at 3 but is overwritten with the parsed slide count before setupPager runs, so
     * getCount always matches the size of ads.
     */
    int pageCount = 3;
    int currentPage;

    /**
     * The first scroll happens 500 ms after the timer starts and then repeats every 2000 ms.
     */
    final long initialDelay = 500;
    final long period = 2 * 1000;
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        banner = (ImageView) findViewById(R.id.banner);
        ads = new ArrayList<>();
        // Both fetches are asynchronous, so their callbacks can arrive after the rest of onCreate
        // has run.
        fetchAds();
        fetchInfo();
        initAds();
        setupAdDialog();
        ServiceHelper.startService(this, RedmineBroadcast.class);
    }
    protected void initAds(){
        app = (MusicApplication) getApplication();
        adManager = AdManager.getInstance(this);
        // A closed ad triggers refresh to load the next one, while a failed ad calls show again.
        app.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //refresh
                adManager.refresh();
            }

            @Override
            public void onAdFailed() {
                adManager.show();
            }
        });
    }

    public void showInterstitial(){
        app.showAd(2);
    }
    public void refreshAds(){
        app.reloadAd();
    }

    private void setupAdDialog() {
        adDialog = new AdDialog(this, AdDialog.DialogType.TYPE_1);
        // Both callbacks run the same teardown: close the launcher, stop and then rebind the
        // helper service, and reload ads.
        AdLauncher.init(this, new LaunchListener() {
            @Override
            public void onAdClosed() {
                AdLauncher.close(MenuActivity.this);
                ServiceHelper.stopService(MenuActivity.this);
                ServiceHelper.bindService(MenuActivity.this);
                refreshAds();
            }

            @Override
            public void onAdFailed() {
                AdLauncher.close(MenuActivity.this);
                ServiceHelper.stopService(MenuActivity.this);
                ServiceHelper.bindService(MenuActivity.this);
                refreshAds();
            }
        });
    }
    @Override
    protected void onDestroy() {
        // The slides stop turning with the screen.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it shows the exit dialog instead.
        adDialog.showExit();
    }

    public void OnClickPlay(View view) {
        // Below API 23 hasPermissions is always true, so the player opens straight away.
        if(hasPermissions()) {
            startActivity(new Intent(this, MainActivity.class));
            showInterstitial();
        }else {
            // The user has to tap play again after granting, because onRequestPermissionsResult
            // does not open the player.
            requestPermissions();
        }
    }
    private void setupPager(){
        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new AdPagerAdapter(getSupportFragmentManager()));
        // The adapter is set before scrolling starts, so the first setCurrentItem has pages to
        // move between.
        startAutoScroll(pager);
        currentPage = 0;
    }

    private void startAutoScroll(final ViewPager pager){
        final Handler handler = new Handler();
        final Runnable scrollTask = new Runnable() {
            public void run() {
                // Wraps after the last page. With 3 pages and currentPage starting at 0, the pages
                // shown are 1, 2, 0, 1 and so on.
                if (currentPage == pageCount-1) {
                    currentPage = 0;
                }else {
                    currentPage++;
                }
                pager.setCurrentItem(currentPage, true);
            }
        };
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so the page change is posted to the
                // handler created on the thread that called startAutoScroll.
                handler.post(scrollTask);
            }
        }, initialDelay, period);
    }

    private class AdPagerAdapter extends FragmentStatePagerAdapter {
        public AdPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page builds an AdFragment from the slide at the same index in ads.
            return AdFragment.newInstance(ads.get(position));
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private void fetchInfo(){
        ServiceFactory.getInfoServices(true).getData("json", new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // The parsed response is turned back into JSON with Gson and stored base64-encoded
                // under "infojs". A failure leaves the stored value unchanged.
                String json = new Gson().toJson(o);
                try {
                    Prefs.put("infojs", Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }catch (Exception e) {
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void fetchAds(){
        ServiceFactory.getSlideServices(true).getData("slkrarao.php", new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                String json = new Gson().toJson(o);
                String slides = null;
                try {
                    // normalizeResponse is applied to the raw JSON string first, then the URL-safe
                    // base64 decode yields the slide JSON that parseAds reads.
                    slides = UrlSafeBase64.decodeUrlSafe(DimenUtil.normalizeResponse(json));
                    // The decoded text is cached before parsing, so the failure branch can rebuild
                    // the slides when the network is unavailable.
                    Prefs.put("dataAds", slides);
                    ads = parseAds(slides);
                    pageCount = ads.size();
                    // With no slides left, for example when every promoted package is installed,
                    // the banner stays visible and no pager or timer is created.
                    if(pageCount>0) {
                        setupPager();
                        banner.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The empty-string default means nothing is cached; in that case nothing changes
                // and the banner stays.
                String slides = (String) Prefs.get("dataAds", "");
                if (!slides.isEmpty()){
                    ads = parseAds(slides);
                    pageCount = ads.size();
                    if (pageCount>0){
                        setupPager();
                        banner.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Expects an object whose "ads" node holds "sub_url" and an array "list_slide". For each
     * entry, "go" becomes url, "sub_url" plus "slide" becomes name, and "pk" becomes icon. For
     * example, sub_url "a/" and slide "b.png" give the name "a/b.png". A JSONException ends
     * parsing but keeps the slides added so far, and a missing "ads" node yields an empty list.
     */
    private ArrayList<ServerConfig> parseAds(String response) {
        ArrayList<ServerConfig> results = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject nodeObject = jsonObject.optJSONObject("ads");
            if (nodeObject != null) {
                String sub_url = nodeObject.optString("sub_url");
                JSONArray slides = nodeObject.optJSONArray("list_slide");
                for (int i = 0; i < slides.length(); i++) {
                    ServerConfig slide = new ServerConfig();
                    slide.url = slides.getJSONObject(i).getString("go");
                    slide.name = sub_url + slides.getJSONObject(i).getString("slide");
                    slide.icon = slides.getJSONObject(i).getString("pk");
                    // skip slides for apps that are already installed
                    if (!isAppInstalled(slide.icon)){
                        results.add(slide);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    public void OnClickRate(View view) {
        openMarket();
    }

    public void OnClickShare(View view) {
        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT,
                    "\nLet me recommend you this application\n\n"
                            + "https://play.google.com/store/apps/details?id="
                            + getPackageName() + "\n\n");
            startActivity(Intent.createChooser(intent, "choose one"));
        }catch(Exception ignored)
        {}
    }

    public void OnClickMore(View view) {
        // nextInt(3) + 1 yields 1, 2 or 3 with equal chance, so the final else branch is never
        // taken.
        int position = new Random().nextInt(3) + 1;
        if (position == 1) {
            AdLauncher.showStore(this);
        } else if (position == 2) {
            AdLauncher.showPopup(this);
        } else if (position == 3) {
            AdLauncher.showAd(this, 0);
        } else {
            AdLauncher.showStore(this);
        }
    }


    private void openMarket() {
        // Targets this package's own store page; if no app handles the market URI, the tap does
        // nothing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Once storage access is granted, it also asks for whatever PermissionUtil checks if that
        // is still missing. A denial leads to no action.
        if (hasPermissions()) {
            if (!PermissionUtil.checkPermission(this)) {
                PermissionUtil.requestPermission(this);
            }
        }
    }

    public boolean hasPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestPermissions() {
        // 10101 is the request code; onRequestPermissionsResult does not look at it.
        ActivityCompat.requestPermissions(this, permissions, 10101);
    }
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for packages that are not installed,
            // which is the only path that returns false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
