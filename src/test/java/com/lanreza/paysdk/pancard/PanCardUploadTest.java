/*
 * Walks the PAN card upload flow under Robolectric: PayService.openPanCardUploadUi starts
 * PanCardTipActivity, whose upload button opens PanCardUploadActivity with its PanCardFragment
 * form. The form opens panels in the same activity, tracked by currentPanel (0 the form, 1 the
 * picture choice, 2 the state list), and each panel's choice is written back into the form and its
 * presenter. A picture passes through the storage permission, the gallery or camera,
 * CropImageActivity and a size check. Submitting hands a PanCardData to the listener set in setUp;
 * leaving hands null, once.
 */
package com.lanreza.paysdk.pancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.pancard.upload.ui.PanCardFragment;
import app.permission.CallbackRegistry;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pancard.crop.CropImageActivity;
import com.lanreza.paysdk.pancard.model.PanCardData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** P10: the host opens the PAN card upload; the form's data (or null on leaving) reaches its listener. */
@RunWith(RobolectricTestRunner.class)
public class PanCardUploadTest {
    /**
     * Both storage permissions are requested together in this order, which the grant-result arrays
     * below follow.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Every value the listener receives, null included, so a test can tell one hand-off from two.
     */
    final List<PanCardData> heard = new ArrayList<>();
    Activity host;

    @Before
    public void setUp() {
        // The registry starts empty so the refused-permission test can check that its callback was
        // removed.
        CallbackRegistry.Holder.instance.listeners.clear();
        PayService.getInstance().setPanCardListener(heard::add);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's call, the tip screen, then the form. */
    ActivityController<PanCardUploadActivity> openForm() {
        PayService.getInstance().openPanCardUploadUi(host, "u1");
        PanCardTipActivity tip = Robolectric.buildActivity(PanCardTipActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        tip.findViewById(R.id.btn_go_to_upload).performClick();
        assertTrue(tip.isFinishing());
        // The upload screen is built from the intent the tip screen started.
        ActivityController<PanCardUploadActivity> upload = Robolectric.buildActivity(PanCardUploadActivity.class,
                shadowOf(tip).getNextStartedActivity()).setup();
        // Idling lets the screen's fragments attach before the test reaches into their views.
        idle();
        return upload;
    }

    /**
     * Depth-first search for the first view of type whose text equals text, or any view of that
     * type when text is null. A non-null text casts the view to TextView, so it suits only
     * TextView types such as Button.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static File picture(int width, int height) throws Exception {
        File file = File.createTempFile("pan", ".png");
        // A blank RGB image of the given size, written as PNG to a temp file.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void theFilledFormReachesTheHostsListener() throws Exception {
        ActivityController<PanCardUploadActivity> controller = openForm();
        PanCardUploadActivity upload = controller.get();
        PanCardFragment form = upload.infoFragment;
        form.panIdInput.setText("abcde1234f");
        // The transformation shows the PAN in capitals while the text stays as typed, which is why
        // the submitted id is later compared ignoring case.
        assertEquals("ABCDE1234F", form.panIdInput.getTransformationMethod().getTransformation(form.panIdInput.getText(), form.panIdInput).toString());
        form.firstNameInput.setText("Ravi");
        form.lastNameInput.setText("Kumar");

        // The state list.
        form.stateLayout.performClick();
        idle();
        assertEquals(2, upload.currentPanel);
        View panel = upload.uploadFragment.getView();
        ((View) find(panel, TextView.class, "Assam").getParent()).performClick();
        panel.findViewById(R.id.pan_card_location_ok).performClick();
        idle();
        assertEquals(0, upload.currentPanel);
        assertEquals("Assam", form.stateText.getText().toString());

        // The birth date.
        form.birthLayout.performClick();
        idle();
        panel = upload.uploadFragment.getView();
        DatePicker date = panel.findViewById(R.id.pan_card_location_date);
        assertTrue("the user sees the picker", date.isShown());
        // DatePicker months count from 0, so month 4 is May and the form shows 17/05/1990.
        date.updateDate(1990, 4, 17);
        panel.findViewById(R.id.pan_card_location_ok).performClick();
        idle();
        assertEquals("17/05/1990", form.birthText.getText().toString());

        // The picture: rationale, permission, gallery, crop, compress.
        form.picLayout.performClick();
        idle();
        assertEquals(1, upload.currentPanel);
        // Forcing the rationale for the first storage permission makes the gallery button show the
        // rationale dialog before asking.
        shadowOf(upload.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        upload.subFragment.getView().findViewById(R.id.pan_card_pic_gallery).performClick();
        idle();
        DialogFragment rationale = (DialogFragment) upload.getSupportFragmentManager().findFragmentByTag("RationaleDialogFragmentCompat");
        rationale.getDialog().findViewById(R.id.tv_ok).performClick();
        // OK on the rationale asks with request code 10015; granting and delivering results 0, 0
        // (PERMISSION_GRANTED) lets the gallery open.
        assertEquals(10015, shadowOf(upload).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        upload.onRequestPermissionsResult(10015, STORAGE, new int[]{0, 0});

        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        // The gallery is asked with request code 1005 on the external images URI; the answer is a
        // 1200 by 900 PNG.
        assertEquals(1005, pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(1200, 900))));

        ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        // The picked picture goes to CropImageActivity with request code 203; pressing Crop sets
        // the result forwarded back to the upload screen.
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        find(cropper.getWindow().getDecorView(), Button.class, "Crop").performClick();
        shadowOf(upload).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // picturePath is filled in some time after the crop result arrives, so the loop sleeps and
        // idles up to 200 times 10 ms, about two seconds.
        for (int i = 0; i < 200 && form.presenter.picturePath == null; i++) {
            Thread.sleep(10);
            idle();
        }
        String picturePath = form.presenter.picturePath;
        // The compressed file has content and its path is shown on the form, which is back on
        // panel 0.
        assertTrue(new File(picturePath).length() > 1);
        assertEquals(picturePath, form.picText.getText().toString());
        assertEquals(0, upload.currentPanel);

        form.submitButton.performClick();
        // Submit finishes the screen and hands one PanCardData: realName joins first and last name
        // with a space, and pancardNumber carries the picture path.
        assertTrue(upload.isFinishing());
        assertEquals(1, heard.size());
        PanCardData data = heard.get(0);
        assertTrue("ABCDE1234F".equalsIgnoreCase(data.pancardId));
        assertEquals("Ravi", data.firstName);
        assertEquals("Kumar", data.lastName);
        assertEquals("Ravi Kumar", data.realName);
        assertEquals("Assam", data.pancardArea);
        assertEquals("17/05/1990", data.birthday);
        assertEquals(picturePath, data.pancardNumber);
        controller.pause().stop().destroy();
        // Destroying after submit hands no second, null value.
        assertEquals(1, heard.size());
    }

    @Test
    public void theCamerasPictureGoesToTheCropScreen() throws Exception {
        PanCardUploadActivity upload = openForm().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        upload.infoFragment.picLayout.performClick();
        idle();
        upload.subFragment.getView().findViewById(R.id.pan_card_pic_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        // With permission granted up front, the camera button asks for ACTION_IMAGE_CAPTURE with
        // request code 1004.
        assertEquals(1004, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The camera app writes its picture where the intent says.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // (Unbuffered; left open, as closing a ParcelFileDescriptor needs java.io opened to Robolectric.)
        OutputStream stream = upload.getContentResolver().openOutputStream(output);
        Files.copy(picture(600, 400).toPath(), stream);
        // The camera result carries no intent, yet the crop screen receives the picture written to
        // the output URI.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The crop screen's source URI sits under CROP_IMAGE_EXTRA_SOURCE in its
        // CROP_IMAGE_EXTRA_BUNDLE extra and points at the written file.
        Uri source = crop.intent.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE").getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        assertTrue(new File(source.getPath()).length() > 0);
    }

    @Test
    public void aRefusedStoragePermissionOpensTheAppsSettings() {
        PanCardUploadActivity upload = openForm().get();
        upload.infoFragment.picLayout.performClick();
        idle();
        upload.subFragment.getView().findViewById(R.id.pan_card_pic_gallery).performClick();
        assertEquals(10015, shadowOf(upload).getLastRequestedPermission().requestCode);
        // Results -1, -1 are PERMISSION_DENIED; the screen then opens the app details settings
        // page for its own package.
        upload.onRequestPermissionsResult(10015, STORAGE, new int[]{-1, -1});
        Intent settings = shadowOf(upload).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + upload.getPackageName(), settings.getDataString());
        // The refusal also removes the permission callback from CallbackRegistry.
        assertTrue(CallbackRegistry.Holder.instance.listeners.isEmpty());
    }

    @Test
    public void backClosesTheOpenPanelFirstAndLeavingHandsNull() {
        ActivityController<PanCardUploadActivity> controller = openForm();
        PanCardUploadActivity upload = controller.get();
        upload.infoFragment.stateLayout.performClick();
        idle();
        // The first back closes the open state panel, removing its view, without leaving the
        // screen.
        upload.onBackPressed();
        idle();
        assertEquals(0, upload.currentPanel);
        assertNull(upload.uploadFragment.getView());
        assertFalse(upload.isFinishing());

        // The second back leaves; destroying then hands null to the listener exactly once.
        upload.onBackPressed();
        assertTrue(upload.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList((PanCardData) null), heard);
    }

    @Test
    public void leavingTheTipScreenHandsNull() {
        PayService.getInstance().openPanCardUploadUi(host, "u1");
        PanCardTipActivity tip = Robolectric.buildActivity(PanCardTipActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Back on the tip screen finishes it without starting the upload screen and still hands
        // null.
        tip.onBackPressed();
        assertTrue(tip.isFinishing());
        assertNull(shadowOf(tip).getNextStartedActivity());
        assertEquals(Arrays.asList((PanCardData) null), heard);
    }

    @Test
    public void thePanIdAndNamesAreChecked() {
        PanCardFragment form = openForm().get().infoFragment;
        // Ten characters ending in a digit show the error; a short entry hides it while typing,
        // yet isPanValid flags it; a lower-case id of the right shape passes.
        form.panIdInput.setText("ABCDE12345");
        assertEquals(View.VISIBLE, form.panIdError.getVisibility());
        form.panIdInput.setText("ABC");
        assertEquals(View.INVISIBLE, form.panIdError.getVisibility());
        form.presenter.isPanValid();
        assertEquals(View.VISIBLE, form.panIdError.getVisibility());
        form.panIdInput.setText("abcde1234f");
        assertEquals(View.INVISIBLE, form.panIdError.getVisibility());

        // A hyphen marks a first name invalid while an apostrophe, space and full stop pass; a
        // digit marks the middle name invalid.
        form.firstNameInput.setText("Anne-Marie");
        assertEquals(View.VISIBLE, form.firstNameError.getVisibility());
        form.firstNameInput.setText("O'Neil Jr.");
        assertEquals(View.INVISIBLE, form.firstNameError.getVisibility());
        form.middleNameInput.setText("K2");
        assertEquals(View.VISIBLE, form.middleNameError.getVisibility());
        form.lastNameInput.setText("Rao");
        form.presenter.state = "Assam";
        form.presenter.birthday = "17/05/1990";
        form.presenter.picturePath = "/pan.jpg";
        // With every other field set, the invalid middle name keeps valid false; clearing it makes
        // valid true without another validateForm call, so editing a field validates again.
        form.presenter.validateForm();
        assertFalse(form.presenter.valid);
        form.middleNameInput.setText("");
        assertTrue(form.presenter.valid);
    }

    /** Opens the picture panel and hands it a picked file; the panel closes whatever the outcome. */
    static void pick(PanCardUploadActivity upload, File picture) {
        // validateAndShow takes the file path directly, skipping permission, gallery and crop, and
        // runs only the picture checks.
        upload.infoFragment.picLayout.performClick();
        idle();
        upload.subFragment.validateAndShow(picture.getPath());
        idle();
        assertEquals(0, upload.currentPanel);
        assertFalse(upload.isFinishing());
    }

    @Test
    public void thePictureMustBeNeitherEmptyNorOver2MiB() throws Exception {
        PanCardUploadActivity upload = openForm().get();
        PanCardFragment form = upload.infoFragment;

        // An empty file shows the empty error and leaves picturePath unset.
        pick(upload, File.createTempFile("empty", ".jpg"));
        assertEquals(upload.getString(R.string.pan_card_pic_upload_tip_empty_err), form.picError.getText().toString());
        assertNull(form.presenter.picturePath);

        File large = File.createTempFile("large", ".jpg");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // 2 MiB plus one byte, 2,097,153 bytes, is refused as too large.
            file.setLength(2 * 1024 * 1024 + 1);
        }
        pick(upload, large);
        assertEquals(upload.getString(R.string.pan_card_pic_upload_tip_large_err), form.picError.getText().toString());
        assertNull(form.presenter.picturePath);

        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // The same file cut to exactly 2,097,152 bytes is accepted, so the limit is inclusive
            // and the error is hidden.
            file.setLength(2 * 1024 * 1024);
        }
        pick(upload, large);
        assertEquals(large.getPath(), form.presenter.picturePath);
        assertEquals(View.INVISIBLE, form.picError.getVisibility());
    }
}
