/*
 * Exercises the sticker-camera screen end to end under Robolectric. It covers opening the screen
 * from the game with a sticker list, loading a background from the camera or the gallery through a
 * crop step, and placing, moving, flipping, keeping and deleting stickers. It also covers saving
 * the composition, the tooltip and the back button. open() launches the game and the camera screen
 * and keeps the activity, its CompositionView and the layout hosting sticker views in fields, so
 * each test calls it first. Started activities are answered with shadowOf(camera).receiveResult,
 * and click() idles the main looper so work posted by a click has run before any assertion.
 */
package com.brabenex.jfcc.stickercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.brabenex.jfcc.GameRun;
import com.brabenex.jfcc.R;
import com.brabenex.jfcc.Tuna;
import com.brabenex.jfcc.stickercamera.data.Point;
import com.brabenex.jfcc.stickercamera.data.StickerComponentData;
import com.brabenex.jfcc.stickercamera.data.StickerListData;
import com.brabenex.jfcc.stickercamera.widget.CompositionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Native graphics mode gives bitmaps real pixels that getPixel and BitmapFactory.decodeFile read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    /**
     * The photo is drawn in RED and stickers in BLUE, so a pixel of a saved or loaded image tells
     * which layer covers it.
     */
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;

    /**
     * These fields are set by open(), which every test calls before touching them.
     */
    private CameraActivity camera;
    private CompositionView composition;
    private FrameLayout layout;

    // category 1: a locked and an unlocked sticker; category 2: locked only
    private void open() throws Exception {
        Tuna tuna = GameRun.launch().get();
        // Each entry is {category index, unlock flag, image file name}.
        Activity screen = GameRun.openStickerCamera(tuna, new String[]{"1", "false", "cat1_a.png"},
                new String[]{"1", "true", "cat1_b.png"}, new String[]{"2", "false", "cat2_a.png"});
        camera = (CameraActivity) screen;
        composition = (CompositionView) camera.findViewById(R.id.view_activity_camera_compositionview);
        layout = (FrameLayout) camera.findViewById(R.id.layout_activity_camera_layout_composition);
    }

    private void click(int id) {
        camera.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so the caller can assert right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the crop app writes the cropped image where the crop intent asked, then answers
    private void crop(int width, int height) throws Exception {
        // Takes the next queued activity-for-result, which must be the crop request. Each call
        // consumes one, so calls follow the order in which the screen started them.
        ShadowActivity.IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        GameRun.writePng(new File(output.getPath()), width, height, RED);
        // There is no result data because the screen reads the cropped image from the output file.
        shadowOf(camera).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    private void pickPhoto(int width, int height) throws Exception {
        GameRun.addGallery(camera);
        click(R.id.btn_activity_camera_gallery);
        // This is the gallery pick; crop() then handles the crop request it triggers.
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        crop(width, height);
    }

    private Bitmap background() throws Exception {
        // Reads CompositionView's private mBackgroundBitmap by reflection, so renaming that field
        // breaks every background check.
        Field field = CompositionView.class.getDeclaredField("mBackgroundBitmap");
        field.setAccessible(true);
        return (Bitmap) field.get(composition);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatched straight to the composition, so x and y are in the composition's own
        // coordinates.
        composition.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void selectCell(Dialog dialog, int position) {
        GridView grid = (GridView) dialog.findViewById(R.id.grid_dialog_sticker_select_list);
        // Clicks the cell as a user would, passing the cell view and its position as both the
        // position and the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private void placeSticker() {
        // A 100x100 solid BLUE sticker, placed and then kept through the OK button of add mode.
        Bitmap sticker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(BLUE);
        camera.setCompositionViewStickerBitmap(sticker);
        click(R.id.btn_activity_camera_ok_add);
    }

    @Test
    public void gameEntryShowsTheCameraWithCategoriesAndStickersFromTheList() throws Exception {
        open();
        // Sticker image paths are the app's files directory plus the file name.
        String files = camera.getFilesDir() + "/";

        camera.showCatDialog();
        GridView categories = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_dialog_sticker_select_list);
        // Three sticker entries spread over two categories give two category cells.
        assertEquals(2, categories.getAdapter().getCount());
        StickerListData first = (StickerListData) categories.getAdapter().getItem(0);
        StickerListData second = (StickerListData) categories.getAdapter().getItem(1);
        assertEquals(1, first.catIndex);
        assertTrue("unlocked by its second sticker", first.isUnlock());
        assertEquals(2, second.catIndex);
        assertFalse(second.isUnlock());

        camera.showStickerDialog(1);
        GridView stickers = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_dialog_sticker_select_list);
        assertEquals(2, stickers.getAdapter().getCount());
        // The second cell of category 1 is cat1_b.png, the unlocked entry.
        assertEquals(files + "cat1_b.png", ((StickerListData) stickers.getAdapter().getItem(1)).imagePath);
    }

    @Test
    public void cameraPhotoAsksPermissionThenIsCroppedIntoTheBackground() throws Exception {
        open();
        click(R.id.btn_activity_camera_take_picture);
        // Request code 3 is the camera permission request that the activity answers in
        // onRequestPermissionsResult.
        assertEquals(3, shadowOf(camera).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, so the screen shows the denial toast.
        camera.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(camera.getString(R.string.camera_permission_dined), ShadowToast.getTextOfLatestToast());

        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PERMISSION_GRANTED, and now the capture intent is started for a result.
        camera.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo location is given to the camera app as a URI under the app's provider
        // authority, not as a plain file path.
        assertEquals("com.brabenex.jfcc.provider", photo.getAuthority());

        // the camera app writes its photo into the file behind the provider's address
        File shot = new File(Environment.getExternalStorageDirectory(), photo.getLastPathSegment());
        // A 10x10 file is enough because only its existence and later deletion are checked; the
        // crop result supplies the pixels.
        GameRun.writePng(shot, 10, 10, RED);

        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Worked trace: the crop writes 1024x768 and the background ends up 512x384, so both sides
        // are halved and the 4:3 ratio is kept.
        crop(1024, 768);
        assertEquals(512, background().getWidth());
        assertEquals(384, background().getHeight());
        // The capture file is deleted once the crop has been taken in.
        assertFalse("temporary photo deleted", shot.exists());
    }

    @Test
    public void missingCropShowsAToast() throws Exception {
        open();
        // a crop result reaching a camera screen that asked for none (re-created meanwhile)
        camera.onActivityResult(102, Activity.RESULT_OK, null);
        // A stray crop result shows the load-failure toast and leaves the composition without a
        // background.
        assertEquals(camera.getString(R.string.camera_fail_load_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(composition.isLoadedBackground());
    }

    @Test
    public void galleryPhotoIsCroppedIntoTheBackground() throws Exception {
        open();
        pickPhoto(300, 200);
        // A 300x200 crop keeps its size, unlike the 1024x768 camera crop, which was halved.
        assertEquals(300, background().getWidth());
        // (150,100) is the centre of the 300x200 image.
        assertEquals(RED, background().getPixel(150, 100));
    }

    @Test
    public void stickerIsChosenPlacedMovedFlippedAndKeptOrDropped() throws Exception {
        open();
        click(R.id.btn_activity_camera_add_sticker);
        // Adding a sticker before any photo is loaded shows a toast asking for a photo.
        assertEquals(camera.getString(R.string.camera_need_add_photo), ShadowToast.getTextOfLatestToast());

        pickPhoto(400, 400);
        click(R.id.btn_activity_camera_add_sticker);
        Dialog categories = ShadowDialog.getLatestDialog();
        View next = categories.findViewById(R.id.btn_dialog_sticker_select_next);
        // Cell 1 is the locked category 2, so Next stays disabled. Cell 0 is the unlocked category
        // 1, and selecting it enables Next.
        selectCell(categories, 1);
        assertFalse("locked category", next.isEnabled());
        selectCell(categories, 0);
        next.performClick();

        Dialog stickers = ShadowDialog.getLatestDialog();
        selectCell(stickers, 1);
        stickers.findViewById(R.id.btn_dialog_sticker_select_next).performClick();
        // While a sticker is being placed, its flip button is a child of the composition's host
        // layout.
        View flip = composition.getForegroundFlipImageView();
        assertSame(layout, flip.getParent());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_activity_camera_layout_add_menu).getVisibility());

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 40, 30);
        float[] values = new float[9];
        composition.getForegroundMatrix().getValues(values);
        // The drag from (10,10) to (40,30) moves the sticker by (30,20).
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, values[Matrix.MTRANS_Y], 0.01f);

        flip.performClick();
        composition.getForegroundMatrix().getValues(values);
        // Flipping mirrors the sticker horizontally, so the x scale becomes -1.
        assertEquals(-1f, values[Matrix.MSCALE_X], 0.01f);

        // OK keeps the placed sticker in the component list and takes its flip button out of the
        // layout.
        click(R.id.btn_activity_camera_ok_add);
        assertEquals(1, composition.getStickerComponentList().size());
        assertNull(flip.getParent());

        camera.setCompositionViewStickerBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        // Cancel drops the sticker being placed and leaves the kept ones in the list.
        click(R.id.btn_activity_camera_cancel_add);
        assertEquals(1, composition.getStickerComponentList().size());
        assertNull(composition.getForegroundBitmap());
    }

    @Test
    public void deleteModeRemovesStickersUntilCancelled() throws Exception {
        open();
        pickPhoto(400, 400);
        placeSticker();
        placeSticker();
        // The child count with two placed stickers, taken before delete mode adds anything.
        int views = layout.getChildCount();

        click(R.id.btn_activity_camera_delete_sticker);
        // Delete mode adds one delete button per sticker to the layout.
        assertEquals(views + 2, layout.getChildCount());
        // laid out in delete mode, each button stands a quarter of its sticker up and right of the centre
        for (StickerComponentData sticker : composition.getStickerComponentList()) {
            Matrix matrix = sticker.getMatrix();
            int width = sticker.getBitmap().getWidth();
            int height = sticker.getBitmap().getHeight();
            Point center = composition.getCenterPoint(matrix, width, height);
            View button = sticker.getDeleteButtonView();
            // Checked within 2 px. For example, a 100x100 sticker at 0,0 with unit scale has its
            // centre at (50,50), so its button's centre should sit at (75,25) from the
            // composition's top-left.
            assertEquals(composition.getLeft() + center.getX() + composition.getScaledWidth(matrix, width) / 4,
                    button.getLeft() + button.getWidth() / 2f, 2f);
            assertEquals(composition.getTop() + center.getY() - composition.getScaledHeight(matrix, height) / 4,
                    button.getTop() + button.getHeight() / 2f, 2f);
        }
        // drag the top sticker (both stand at 0,0) 20 to the right
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 70, 50);
        touch(MotionEvent.ACTION_UP, 70, 50);
        float[] values = new float[9];
        composition.getStickerComponentList().get(0).getMatrix().getValues(values);
        // The dragged sticker's x translation is now 20, the distance from 50 to 70 of the move.
        assertEquals(20f, values[Matrix.MTRANS_X], 0.01f);

        composition.getStickerComponentList().get(0).getDeleteButtonView().performClick();
        // In delete mode, a delete button removes its sticker from the list at once.
        assertEquals(1, composition.getStickerComponentList().size());
        click(R.id.btn_activity_camera_cancel_delete);
        // Cancel brings back the sticker deleted in this mode, and the child count returns to the
        // baseline as the delete buttons go.
        assertEquals(2, composition.getStickerComponentList().size());
        assertEquals(views, layout.getChildCount());

        click(R.id.btn_activity_camera_delete_sticker);
        composition.getStickerComponentList().get(1).getDeleteButtonView().performClick();
        // OK makes the deletion final and also takes the buttons out of the layout.
        click(R.id.btn_activity_camera_ok_delete);
        assertEquals(1, composition.getStickerComponentList().size());
        assertEquals(views, layout.getChildCount());
    }

    @Test
    public void saveWritesTheCompositionToThePicturesFolder() throws Exception {
        open();
        click(R.id.btn_activity_camera_save_to_gallery);
        // Saving with no background shows a toast.
        assertEquals(camera.getString(R.string.camera_not_create_save_image), ShadowToast.getTextOfLatestToast());

        pickPhoto(300, 300);
        placeSticker();
        click(R.id.btn_activity_camera_save_to_gallery);

        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image is 960x960 although the background was 300x300, so the composition is
        // scaled up on save.
        assertEquals(960, saved.getWidth());
        assertEquals(960, saved.getHeight());
        // (5,5) lies under the BLUE sticker, which is drawn over the RED photo, while (900,900)
        // shows only the photo.
        assertEquals(BLUE, saved.getPixel(5, 5));
        assertEquals(RED, saved.getPixel(900, 900));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.camera_complete_save_to_gallery), shadowOf(dialog).getMessage().toString());

        // a decoded (immutable) background that is already the saved size
        composition.setBackgroundBitmap(Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false));
        click(R.id.btn_activity_camera_save_to_gallery);
        // A new completion dialog shows that saving also works when the background is immutable
        // and already 960x960.
        assertNotSame("saved again", dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tooltipOpensAndClosesAndBackReturnsToTheGame() throws Exception {
        open();
        // the info button's row is only shown while a sticker is being placed
        pickPhoto(300, 300);
        // Setting a foreground sticker bitmap shows the tooltip row.
        camera.setCompositionViewStickerBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_activity_camera_layout_tooltip).getVisibility());
        click(R.id.btn_activity_camera_tooltip_info);
        // The tooltip is the latest PopupWindow the application shadow has recorded.
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        // While the tooltip is open, the close button is shown.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_activity_camera_tooltip_close).getVisibility());

        click(R.id.btn_activity_camera_tooltip_close);
        assertFalse(tooltip.isShowing());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_activity_camera_tooltip_info).getVisibility());

        // Leaves add mode first; then Back finishes the screen and starts the game activity Tuna.
        click(R.id.btn_activity_camera_cancel_add);
        click(R.id.btn_activity_camera_back);
        assertTrue(camera.isFinishing());
        assertEquals(Tuna.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}
