/*
 * Carries a profile image through a gallery pick, a square crop and a hand-off of the PNG bytes to
 * native code, and also sets the clipboard, checks Wi-Fi, and shows exit and purchase dialogs. One
 * shared instance from getInstance keeps the current context and the two image URIs between steps.
 * setProfileImage starts the picker, and the host activity must pass its results to
 * onActivityResult. That call either starts cropProfileImage or finishes with returnProfileImage.
 * UI work is posted to the main thread through the Tuna activity, and results go back through the
 * native jni methods.
 */
package com.brabenex.jfcc.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.brabenex.jfcc.R;
import com.brabenex.jfcc.Tuna;
import com.brabenex.jfcc.common.Common;
import com.brabenex.jfcc.common.ImageHelper;
import com.brabenex.jfcc.network.HttpHelper;
import com.brabenex.jfcc.network.HttpParser;
import com.brabenex.jfcc.preferences.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Widget {
    /**
     * Request codes that onActivityResult uses to tell the picker result from the crop result.
     */
    public static final int REQUEST_CODE_PROFILE_GALLERY = 101;
    public static final int REQUEST_CODE_PROFILE_CROP = 102;

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static Widget itsMe;

    private final ImageHelper mImageHelper;
    private Uri mImageGalleryUri;
    private Uri mImageCropUri;
    /**
     * Must be set through setCurrentContext before the picker, crop or clipboard code runs. The
     * image steps cast it to Activity, so it has to be one.
     */
    private Context context;

    Dialog dialog;


    public Widget() {
        mImageHelper = new ImageHelper();
    }

    public static Widget getInstance() {
        if (itsMe == null) {
            itsMe = new Widget();
        }

        return itsMe;
    }

    public void setCurrentContext(Context context) {
        this.context = context;
    }

    /**
     * Posts to the UI thread and opens a chooser over ACTION_PICK for images. If no activity can
     * handle the pick, nothing happens and no result ever arrives. A chosen image comes back as
     * REQUEST_CODE_PROFILE_GALLERY through onActivityResult.
     */
    public void setProfileImage() {
        ((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);

                if (pickIntent.resolveActivity(context.getPackageManager()) != null) {
                    ((Activity)context).startActivityForResult(Intent.createChooser(pickIntent, ""), REQUEST_CODE_PROFILE_GALLERY);
                }
            }
        });
    }

    /**
     * Asks the system crop activity to cut the picked image to a 1:1 square, scaled to 194 by 194
     * PNG. The output is written to a new file whose URI is kept in mImageCropUri for
     * returnProfileImage.
     */
    private void cropProfileImage() {
        Intent cropIntent;

        cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(mImageGalleryUri, "image/*");

        // The millisecond timestamp gives each crop its own name, for example
        // cats_go_tmp_1700000000000.png, in the external storage root.
        String saveName = "cats_go_tmp_" + System.currentTimeMillis() + ".png";
        mImageCropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), saveName));

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 194);
        cropIntent.putExtra("outputY", 194);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCropUri);
        // Lets the crop activity read the gallery URI, which belongs to another app.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ((Activity)context).startActivityForResult(cropIntent, REQUEST_CODE_PROFILE_CROP);
    }

    /**
     * Decodes the cropped file and writes it back over itself as PNG, which makes sure the bytes
     * are PNG whatever the crop activity wrote. It then reads the whole file into memory, passes
     * it to jniOnResultProfileImage, and deletes the file. If there is no crop URI or decoding
     * fails, it returns early and leaves the file in place.
     */
    private void returnProfileImage() {
        if(mImageCropUri == null) {
            return;
        }

        Bitmap image = BitmapFactory.decodeFile(mImageCropUri.getPath());

        if(image == null) {
            return;
        }

        FileOutputStream fos = null;
        try {
            File file = new File(mImageCropUri.getPath());
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect here.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        File imageFile = new File(mImageCropUri.getPath());
        // The buffer is sized from the file length on disk, so it holds exactly the re-encoded
        // PNG.
        byte[] imageByte = new byte[(int) imageFile.length()];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imageFile);
            fis.read(imageByte);
            jniOnResultProfileImage(imageByte);
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs in the finally block, so the temporary file is removed even when reading or the
            // native call throws an IOException.
            File file = new File(mImageCropUri.getPath());
            if(file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Posts to the UI thread. On API 11 and above it stores a plain-text ClipData labelled "clip".
     * Older devices use the text-only clipboard service instead.
     */
    public void setClipboard(final String text) {
        ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("clip", text);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                }
            }
        });
    }

    public boolean isConnectedWifi() {
        return Common.isNetworkState(Tuna.APP_CONTEXT, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Returns true only when the device is on Wi-Fi and Common accepts its public IP. The IP is
     * fetched as JSON from the ipify service and parsed by the helper's parser. Off Wi-Fi, or with
     * no parser, it returns false without asking Common.
     */
    public boolean isAllowedWifi() {
        boolean bIsAllowed = false;

        if(Common.isNetworkState(Tuna.APP_CONTEXT, ConnectivityManager.TYPE_WIFI)) {
            HttpHelper httpHelper = new HttpHelper();
            httpHelper.requestUrl("http://api.ipify.org?format=json");

            String httpConnResponse = httpHelper.getHttpConnResponse();
            HttpParser httpParser = httpHelper.getParser();
            if(httpParser != null) {
                String publicIp = httpParser.parsingLocalIp(httpConnResponse);
                bIsAllowed = Common.isAllowedWifi(Tuna.APP_CONTEXT, publicIp);
            }
        }

        return bIsAllowed;
    }

    /**
     * Forwards the back key to native code on the UI thread and ignores the boolean it returns.
     */
    public void backKeyPressed() {
        ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jniOnKeyBackPressed();
            }
        });
    }

    /**
     * Picks the string set from the app_language preference. "1" selects the Chinese strings, "2"
     * Taiwan, "3" Thai, and any other value the default strings. Only the texts differ between the
     * four branches. Confirm tells native code first and then finishes the Tuna activity. Cancel
     * only dismisses the dialog.
     */
    public void showFinishDialog() {
        String language = Preferences.getInstance().getValue("app_language");
        if (language.equals("1")) {
            ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(Tuna.APP_CONTEXT)
                            .setMessage(R.string.app_finish_msg_Chinese)
                            .setPositiveButton(R.string.dialog_confirm_Chinese, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Native code is told before finish() so it can react while
                                    // the activity still exists.
                                    jniOnAppFinish();
                                    ((Tuna)Tuna.APP_CONTEXT).finish();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_Chinese, null)
                            .show();
                }
            });
        } else if (language.equals("2")) {
            ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(Tuna.APP_CONTEXT)
                            .setMessage(R.string.app_finish_msg_Taiwan)
                            .setPositiveButton(R.string.dialog_confirm_Taiwan, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    jniOnAppFinish();
                                    ((Tuna)Tuna.APP_CONTEXT).finish();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_Taiwan, null)
                            .show();
                }
            });
        } else if (language.equals("3")) {
            ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(Tuna.APP_CONTEXT)
                            .setMessage(R.string.app_finish_msg_Thai)
                            .setPositiveButton(R.string.dialog_confirm_Thai, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    jniOnAppFinish();
                                    ((Tuna)Tuna.APP_CONTEXT).finish();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_Thai, null)
                            .show();
                }
            });
        } else {
            ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(Tuna.APP_CONTEXT)
                            .setMessage(R.string.app_finish_msg)
                            .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    jniOnAppFinish();
                                    ((Tuna)Tuna.APP_CONTEXT).finish();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
            });
        }
    }

    /**
     * msgId is a string resource id used as the message. The confirm button's listener is empty,
     * so pressing it only closes the dialog.
     */
    public void showPurchaseErrorDialog(final int msgId) {
        ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(Tuna.APP_CONTEXT)
                        .setMessage(msgId)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Same single-button dialog as the purchase error, with the fixed inventory message.
     */
    public void showOwnedPurchasesDialog() {
        ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(Tuna.APP_CONTEXT)
                        .setMessage(R.string.payment_inventory_msg)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The host activity has to call this from its own onActivityResult. Results other than
     * RESULT_OK, such as a cancelled pick or crop, are ignored and the stored URIs stay unchanged.
     * A gallery result stores the picked URI and starts the crop. A crop result reads the file
     * named in mImageCropUri.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case REQUEST_CODE_PROFILE_GALLERY:
                    mImageGalleryUri = data.getData();
                    cropProfileImage();
                    break;
                case REQUEST_CODE_PROFILE_CROP:
                    returnProfileImage();
                    break;
            }
        }
    }

    /**
     * Implemented in native code: the back-key handler, the exit notice, and the receiver of the
     * final PNG bytes.
     */
    public native boolean jniOnKeyBackPressed();
    public native void jniOnAppFinish();
    public native void jniOnResultProfileImage(byte[] buffer);
}
