/*
 * Shows one in-house promotion: an image from a server-supplied URL, drawn sharp in front and
 * blurred behind, which opens a store listing when tapped. newInstance packs three ServerConfig
 * fields into the arguments bundle, onCreate unpacks them into fields, and onCreateView binds them
 * to the views. The click handler reaches openStore only when both the package name and the
 * fallback link are non-empty.
 */
package com.ixdedor.vanemmia.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.model.ServerConfig;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class AdFragment extends Fragment {

    String goLink;
    String picLink;
    String packageName;

    /**
     * The bundle keys must match those read back in onCreate: the config's url becomes the
     * fallback link, its name the image URL and its icon the package id.
     */
    public static Fragment newInstance(ServerConfig serverConfig) {
        AdFragment fragment = new AdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("goLink", serverConfig.url);
        bundle.putString("picLink", serverConfig.name);
        bundle.putString("pk", serverConfig.icon);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goLink = getArguments().getString("goLink");
        picLink = getArguments().getString("picLink");
        packageName = getArguments().getString("pk");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_ads_inhouse, container, false);
        ImageView thumbIm = (ImageView) v.findViewById(R.id.thumbIm);
        ImageView background = (ImageView) v.findViewById(R.id.background);
        // Both image loads show the feature drawable until the download finishes, so the views are
        // never blank while loading.
        Picasso.with(getContext()).load(picLink).placeholder(R.drawable.feature).into(thumbIm);
        thumbIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are required even though goLink is used only when no app handles the
                // market URI; with either one null or empty, taps do nothing.
                if (packageName != null && !packageName.isEmpty() && goLink != null && !goLink.isEmpty()) {
                    openStore(goLink, packageName);
                }
            }
        });
        // The same image also fills the background, blurred.
        Picasso.with(getContext()).load(picLink).placeholder(R.drawable.feature).transform(new BlurTransformation(getContext())).into(background);

        return v;
    }

    private void openStore(String goLink, String packageName) {
        // The market URI is tried first; if no activity can handle it, the
        // ActivityNotFoundException sends a plain view request for goLink instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(goLink)));
        }
    }


}
