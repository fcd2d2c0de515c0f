/*
 * Runs the PAN card upload form: a PAN id, three name fields, state and birthday rows, a picture
 * row and a submit button. onViewCreated binds the views and attaches listeners, and
 * onActivityCreated stores the host activity and builds a PanCardPresenter, which registers itself
 * through setPresenter, so presenter is null until then. Watchers and focus changes ask the
 * presenter to validate, and the presenter reads the inputs back from this fragment's public
 * fields and toggles their error views. Row clicks swap panels in the host PanCardUploadActivity,
 * submit hands a PanCardData to the configured PanCardListener and finishes the activity, and
 * destruction detaches the presenter.
 */
package app.pancard.upload.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.compress.PanCardPicFragment;
import app.http.CardStore;
import app.pay.settings.PaySettings;
import app.util.UpperCaseTransformation;
import com.lanreza.paysdk.PanCardListener;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pancard.PanCardUploadActivity;
import com.lanreza.paysdk.pancard.model.PanCardData;

public class PanCardFragment extends BaseFragment implements View.OnClickListener, PanCardView<PanCardPresenter> {

    /**
     * Null until onActivityCreated runs, which is why every watcher and the focus listener test it
     * before use.
     */
    public PanCardPresenter presenter;

    public ImageView backIcon;

    public EditText panIdInput;
    public TextView panIdError;

    public EditText firstNameInput;
    public TextView firstNameError;

    public EditText middleNameInput;
    public TextView middleNameError;

    public EditText lastNameInput;
    public TextView lastNameError;

    public RelativeLayout stateLayout;
    public TextView stateText;
    public ImageView stateIcon;

    public RelativeLayout birthLayout;
    public TextView birthText;
    public ImageView birthIcon;

    public LinearLayout picLayout;
    public TextView picText;
    public TextView picError;
    public ImageView picIcon;

    public TextView submitButton;

    /**
     * Called from the PanCardPresenter constructor; passing any other BasePresenter throws
     * ClassCastException on the cast.
     */
    public void setPresenter(BasePresenter presenter) {
        this.presenter = (PanCardPresenter) presenter;
    }

    /**
     * Dispatches on view id; the panel branches run only when the host is a PanCardUploadActivity,
     * and they hide the soft keyboard before replacing the fragment in pan_card_menu_frame.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ic) {
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (v.getId() == R.id.pan_card_rv_select_state) {
            if (activity != null && activity instanceof PanCardUploadActivity) {
                PanCardUploadActivity uploadActivity = (PanCardUploadActivity) activity;
                CardStore.hideKeyboard(uploadActivity, uploadActivity.getWindow().getDecorView());
                uploadActivity.initUploadFragment();
                uploadActivity.uploadFragment.type = 1;
                uploadActivity.currentPanel = 2;
                uploadActivity.replaceFragmentSafely(uploadActivity.uploadFragment, R.id.pan_card_menu_frame);
            }
        } else if (v.getId() == R.id.pan_card_rv_birth) {
            if (activity != null && activity instanceof PanCardUploadActivity) {
                PanCardUploadActivity uploadActivity = (PanCardUploadActivity) activity;
                CardStore.hideKeyboard(uploadActivity, uploadActivity.getWindow().getDecorView());
                uploadActivity.initUploadFragment();
                uploadActivity.uploadFragment.type = 2;
                uploadActivity.currentPanel = 2;
                uploadActivity.replaceFragmentSafely(uploadActivity.uploadFragment, R.id.pan_card_menu_frame);
            }
        } else if (v.getId() == R.id.pan_card_lv_pic) {
            if (activity != null && activity instanceof PanCardUploadActivity) {
                PanCardUploadActivity uploadActivity = (PanCardUploadActivity) activity;
                CardStore.hideKeyboard(uploadActivity, uploadActivity.getWindow().getDecorView());
                // The picture fragment is created on the first tap and reused afterwards, and its
                // listener is wired to the activity's callback only at creation; this branch marks
                // panel 1 as current.
                if (uploadActivity.subFragment == null) {
                    uploadActivity.subFragment = new PanCardPicFragment();
                    uploadActivity.subFragment.listener = uploadActivity.subFragmentCallback;
                }
                uploadActivity.currentPanel = 1;
                uploadActivity.replaceFragmentSafely(uploadActivity.subFragment, R.id.pan_card_menu_frame);
            }
        } else if (v.getId() == R.id.pan_card_submit) {
            // Submit does nothing unless an earlier validation already left valid true; the form
            // is then checked again so that edits made since then are caught before anything is
            // sent.
            if (presenter != null && presenter.valid) {
                presenter.validateForm();
                if (presenter.valid && presenter.view != null) {
                    PanCardListener listener = PaySettings.instance.panCardListener;
                    // With no listener registered, no data is built and submitted stays false, but
                    // the activity is still finished below.
                    if (listener != null) {
                        String panId = ((PanCardFragment) presenter.view).panIdInput.getText().toString().trim();
                        String firstName = ((PanCardFragment) presenter.view).firstNameInput.getText().toString().trim();
                        String middleName = ((PanCardFragment) presenter.view).middleNameInput.getText().toString().trim();
                        String lastName = ((PanCardFragment) presenter.view).lastNameInput.getText().toString().trim();
                        // The middle name is padded with a space on each side so the parts can be
                        // joined directly: first RAVI, middle LAL, last KUMAR gives "RAVI LAL
                        // KUMAR", and an empty middle name gives "RAVI KUMAR".
                        String middleNameFinal;
                        if (TextUtils.isEmpty(middleName)) {
                            middleNameFinal = " ";
                        } else {
                            middleNameFinal = " " + middleName + " ";
                        }
                        String realNameFinal = firstName + middleNameFinal + lastName;

                        // Only the joined name is cut, to its first 64 characters; the separate
                        // name fields keep their full length.
                        if (!TextUtils.isEmpty(realNameFinal) && realNameFinal.length() > 64) {
                            realNameFinal = realNameFinal.substring(0, 64);
                        }

                        PanCardData data = new PanCardData();
                        data.setPancardId(panId);
                        data.setFirstName(firstName);
                        // The padded value is what gets stored, so an empty middle name is sent as
                        // a single space.
                        data.setMiddleName(middleNameFinal);
                        data.setLastName(lastName);
                        data.setRealName(realNameFinal);
                        // Picture path, birthday and state are taken from the presenter's fields,
                        // not from views in this fragment.
                        data.setPancardNumber(presenter.picturePath);
                        data.setBirthday(presenter.birthday);
                        data.setPancardArea(presenter.state);
                        listener.onPanCardEvent(data);
                        // Marking the flow as submitted before the activity finishes stops detach
                        // from sending its null event when this fragment is destroyed.
                        presenter.submitted = true;
                    }
                    if (((PanCardFragment) presenter.view).activity != null) {
                        ((PanCardFragment) presenter.view).activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Every view field is bound here, so the helpers below and the presenter must not touch them
     * before this runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backIcon = (ImageView) view.findViewById(R.id.back_ic);
        panIdInput = (EditText) view.findViewById(R.id.pan_card_ed_id);
        panIdError = (TextView) view.findViewById(R.id.pan_card_id_err);
        firstNameInput = (EditText) view.findViewById(R.id.pan_card_ed_first_name);
        firstNameError = (TextView) view.findViewById(R.id.pan_card_first_name_err);
        middleNameInput = (EditText) view.findViewById(R.id.pan_card_ed_middle_name);
        middleNameError = (TextView) view.findViewById(R.id.pan_card_middle_name_err);
        lastNameInput = (EditText) view.findViewById(R.id.pan_card_ed_last_name);
        lastNameError = (TextView) view.findViewById(R.id.pan_card_last_name_err);
        stateLayout = (RelativeLayout) view.findViewById(R.id.pan_card_rv_select_state);
        stateText = (TextView) view.findViewById(R.id.pan_card_tv_select_state);
        stateIcon = (ImageView) view.findViewById(R.id.pan_card_select_state_icon);
        birthLayout = (RelativeLayout) view.findViewById(R.id.pan_card_rv_birth);
        birthText = (TextView) view.findViewById(R.id.pan_card_tv_birth);
        birthIcon = (ImageView) view.findViewById(R.id.pan_card_birth_icon);
        picLayout = (LinearLayout) view.findViewById(R.id.pan_card_lv_pic);
        picText = (TextView) view.findViewById(R.id.pan_card_tv_pic);
        picError = (TextView) view.findViewById(R.id.pan_card_pic_err);
        picIcon = (ImageView) view.findViewById(R.id.pan_card_img_icon);
        submitButton = (TextView) view.findViewById(R.id.pan_card_submit);

        backIcon.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        picLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // A transformation method changes only how the PAN is displayed, not getText, so
        // isPanValid upper-cases the text itself before matching.
        panIdInput.setTransformationMethod(new UpperCaseTransformation());
        // Losing focus runs a PAN check so the error can appear once the user leaves the field,
        // while PanIdWatcher revalidates on each change and hides the PAN error until 10
        // characters are typed.
        panIdInput.setOnFocusChangeListener(new PanIdFocusListener(this));
        panIdInput.addTextChangedListener(new PanIdWatcher(this));

        // Each name watcher clears that field's error and reruns the full validation on every
        // change.
        firstNameInput.addTextChangedListener(new FirstNameWatcher(this));
        middleNameInput.addTextChangedListener(new MiddleNameWatcher(this));
        lastNameInput.addTextChangedListener(new LastNameWatcher(this));

    }

    /**
     * The show and hide helpers do nothing until onActivityCreated has stored the activity, which
     * they need as the context for loading drawables.
     */
    public void showPanIdError() {
        if (activity == null) {
            return;
        }
        panIdError.setVisibility(View.VISIBLE);
        panIdInput.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.nemo_pay_bg_pan_card_upload_input_err));
    }

    public void hidePanIdError() {
        if (activity == null) {
            return;
        }
        panIdError.setVisibility(View.INVISIBLE);
        panIdInput.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.nemo_pay_bg_pan_card_upload_input));
    }

    public void hideFirstNameError() {
        if (activity == null) {
            return;
        }
        firstNameError.setVisibility(View.INVISIBLE);
        firstNameInput.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.nemo_pay_bg_pan_card_upload_input));
    }

    public void hideMiddleNameError() {
        if (activity == null) {
            return;
        }
        middleNameError.setVisibility(View.INVISIBLE);
        middleNameInput.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.nemo_pay_bg_pan_card_upload_input));
    }

    public void hideLastNameError() {
        if (activity == null) {
            return;
        }
        lastNameError.setVisibility(View.INVISIBLE);
        lastNameInput.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.nemo_pay_bg_pan_card_upload_input));
    }

    /**
     * Stores the host activity used by the error helpers and click handling, then builds the
     * presenter, which attaches itself through setPresenter; the new object is not otherwise kept
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        new PanCardPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nemo_pay_pan_card_upload_frm, container, false);
    }

    /**
     * Detaching here sends the listener a null event when nothing was submitted.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }
}
