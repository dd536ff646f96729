/*
 * ViewPager adapter that shows one image per page for a list of resources and lets a long press
 * save that image to the shared Pictures directory. instantiateItem inflates an ImageView, starts
 * a Glide load of the resource's imageUrl and wires the long press to showSaveDialog. Confirming
 * the dialog checks the write-storage permission: it either asks for the permission, directly or
 * after an explanation dialog, or calls saveImage. saveImage downloads and copies the file on the
 * io scheduler and shows a toast with the result on the main thread. The context must be an
 * Activity, because the permission calls cast it to one.
 */
package com.mibelor.fortnite.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mibelor.fortnite.R;
import com.mibelor.fortnite.util.FileUtil;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.retrofit.ApiService;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Read by position in instantiateItem and by size in getCount.
     */
    private List<ApiService.Json.Result.Resource> resources;
    private Context context;

    public ImagePagerAdapter(List<ApiService.Json.Result.Resource> resources, Context context) {
        this.resources = resources;
        this.context = context;
    }

    /**
     * object is the ImageView returned by instantiateItem, so it can be removed from the container
     * directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, 
                    int position) {
        // Requires the root of item_image to be an ImageView; it is inflated unattached so it can
        // be added to the container explicitly below.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_image, container, false);
        final ApiService.Json.Result.Resource resource = resources.get(position);
        // DiskCacheStrategy.SOURCE caches the original downloaded data, and the same placeholder
        // drawable is used while loading and on error.
        Glide.with(context)
                .load(resource.imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.ic_plase_holder)
                .error(R.drawable.ic_plase_holder)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false lets Glide go on to show the error drawable; the listener
                    // only logs.
                    @Override
                    public boolean onException(Exception e,
                                     String mode,
                                     Target<GlideDrawable> target,
                                     boolean isFirstResource) {
                        Logger.log("ImagePagerAdapter", "onException: mode： " + mode);
                        return false;
                    }

                    // Returning false lets Glide put the drawable into the ImageView as usual.
                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                        String mode,
                                        Target<GlideDrawable> target,
                                        boolean isFromMemoryCache,
                                        boolean isFirstResource) {
                        Logger.log("ImagePagerAdapter", "onResourceReady: mode： " + mode);
                        return false;
                    }
                })
                .into(imageView);
        // resource is captured as final, so each page saves its own URL; returning true consumes
        // the long press.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog(resource.imageUrl);
                return true;
            }
        });
        // The page must be added to the container here, and the same view is returned as the key
        // that isViewFromObject compares.
        container.addView(imageView);
        return imageView;
    }

    /**
     * Cancel only dismisses the dialog; confirm runs the permission check.
     */
    private void showSaveDialog(final String url) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getResources().getString(R.string.save_pirtures));

        dialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the granted branch saves the image; the other two branches only ask for the
                // permission, using request code 1.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // True when the user has refused before without choosing not to be asked
                    // again, so the explanation dialog is shown first.
                    boolean showReq = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (showReq) {
                        showPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    saveImage(url);
                }
            }
        }).show();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its ImageView, so a reference comparison identifies it.
        return view == object;
    }

    /**
     * Explains why storage access is needed; confirming sends the same request as the direct path,
     * with request code 1, and cancel does nothing.
     */
    private void showPermissionDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getResources().getString(R.string.request_permission));
        dialog.setMessage(R.string.request_permission_message);
        dialog.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        dialog.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(
                        (Activity) context,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ,
                        1);
            }
        });
        dialog.create().show();
    }

    /**
     * A stream with one URL. subscribeOn(Schedulers.io()) moves the emission, and so the blocking
     * work in doOnNext, to an io thread, and observeOn sends onNext and onError back to the main
     * thread for the toasts. An exception thrown inside accept becomes onError, so a failure in
     * the download, copy or media-store step shows the failure toast.
     */
    public void saveImage(final String url){
        Observable.just(url)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Logger.log("ImagePagerAdapter", "doOnNext()" + Thread.currentThread());
                        // get() blocks until Glide has the file, which is why this runs off the
                        // main thread; Integer.MIN_VALUE for both sizes asks for the original
                        // size.
                        File src = Glide.
                                with(context)
                                .load(url)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                        // The directory is created if missing so that the copy has a target.
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
                        if(!dir.exists()){
                            dir.mkdirs();
                        }
                        // The name comes from the current time in milliseconds and always ends in
                        // .png, whatever format was downloaded.
                        String fileName = System.currentTimeMillis() + ".png";
                        File dest = new File(dir, fileName);
                        FileUtil.copyFile(src, dest);
                        // Registers the image with the media store, and the broadcast asks the
                        // media scanner to index the copied file so it appears in galleries.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), dest.getAbsolutePath(), fileName, null);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        Logger.log("ImagePagerAdapter", "onSubscribe()"+ d.toString());
                    }

                    @Override
                    public void onNext(@NonNull Object result) {
                        // result is the URL passed through unchanged by doOnNext.
                        Logger.log("ImagePagerAdapter", "onNext()" + result  + Thread.currentThread());
                        Toast.makeText(context, context.getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.log("ImagePagerAdapter", e.getMessage() + Thread.currentThread());
                        Toast.makeText(context, context.getResources().getString(R.string.save_failure), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        Logger.log("ImagePagerAdapter", "onComplete()" + Thread.currentThread());
                    }
                });
    }
}
