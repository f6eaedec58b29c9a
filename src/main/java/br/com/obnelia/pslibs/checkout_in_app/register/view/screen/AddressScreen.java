/*
 * Collects the postal address for the registration flow, driven by a CEP lookup. Typing a CEP and
 * pressing Next/Done or the search button shows progress and asks the presenter to look it up. The
 * presenter answers through onAddressSuccess, onAddressError or onAddressFailed. Any edit to the
 * CEP clears mCepInformed, hides the remaining fields and blocks proceeding. Each field change
 * re-runs validateForm, which requires the filled fields plus a resolved CEP. Continuing copies
 * the fields into the shared RegisterData and opens FinalScreen.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.AddressPresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.AddressPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;
import br.com.obnelia.pslibs.ui.utils.StringUtils;
import br.com.obnelia.pslibs.checkout_in_app.register.util.Validation;
import br.com.obnelia.pslibs.checkout_in_app.register.view.AddressView;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.PostalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.FancySpinner;
import br.com.obnelia.pslibs.ui.utils.InputMask;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

class AddressScreen extends RegisterScreen implements AddressView {

	/**
	 * Bundle key under which mCepInformed is saved in onSave and read back in onRestore.
	 */
	public static final String CEP_INFORMED_FLAG = "CEP_INFORMED";

	/**
	 * Holds the fields that stay hidden until a CEP lookup returns, whether it succeeds or finds
	 * nothing. fill, or setup with the flag already set, also shows it.
	 */
	private LinearLayout mGroup;

	private FancyEditField mCep;
	private FancyEditField mAddress;
	private FancyEditField mNumber;
	private FancyEditField mDetails;
	private FancyEditField mDistrict;
	private FancyEditField mCity;

	private FancySpinner mGovState;

	private TextView mSearch;

	/**
	 * True once a lookup has answered, with success or not-found, or once fill ran. The CEP
	 * watcher resets it to false on every edit, and validateForm refuses to proceed while it is
	 * false.
	 */
	private boolean mCepInformed;
	
	private AddressPresenter presenter;
	
	public AddressScreen(Context context, FlowStatePresenter state, boolean isCreated) {
		super(context, state, isCreated);
		// The presenter gets this screen as its AddressView, so lookup results come back through
		// the three onAddress callbacks below.
		presenter = new AddressPresenterImpl(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.address_step_screen;
	}

	@Override
	protected void setup() {

		// CEP
		/**/{
			mCep = (FancyEditField) findViewById(R.id.cep_field);
			// getUnmaskedValue is what goes to the lookup and into RegisterData.
			mCep.addMask(new InputMask("#####-###"));
			mCep.addTextChangedListener(getOnCepChangeWatcher());
			
			// Only a newly created screen grabs focus here; a recreated one leaves focus alone.
			if (!mIsCreated) {
				mCep.requestFocus();
			}

			mCep.getEditTextReference().setImeOptions(EditorInfo.IME_ACTION_NEXT);

			mCep.getEditTextReference().setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					boolean processed = false;

					if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

						if (mCep.isEmpty()) {
							mCep.setError(getResources().getString(R.string.error_cep_empty));
						} else {

							showProgress();
							presenter.searchPostalCode(mCep.getUnmaskedValue());
						}

					}

					// Returning false leaves the action unconsumed, so the keyboard's default Next
					// handling still runs after the lookup starts.
					return processed;

				}

			});

		}

		// ADDRESS
		/**/{
			mAddress = (FancyEditField) findViewById(R.id.address_field);
			mAddress.addTextChangedListener(getOnFieldChangeWatcher());
			mAddress.setOnValidateListener(validateAddressListener());
			mAddress.setValidationControl(true);
			// Address is checked by validateAddressListener when the field loses focus, not on
			// each keystroke.
			mAddress.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);
		}

		// NUMBER
		/**/{
			mNumber = (FancyEditField) findViewById(R.id.number_field);
			mNumber.addTextChangedListener(getOnFieldChangeWatcher());
		}

		// DETAILS
		/**/{
			mDetails = (FancyEditField) findViewById(R.id.details_field);
		}

		// DISTRICT
		/**/{
			mDistrict = (FancyEditField) findViewById(R.id.district_field);
			mDistrict.addTextChangedListener(getOnFieldChangeWatcher());
			mDistrict.setOnValidateListener(validateDistrictListener());
			mDistrict.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);
			mDistrict.setValidationControl(true);
		}

		// CITY
		/**/{
			mCity = (FancyEditField) findViewById(R.id.city_field);
			mCity.addTextChangedListener(getOnFieldChangeWatcher());

			mCity.getEditTextReference().setImeOptions(EditorInfo.IME_ACTION_DONE);

			mCity.getEditTextReference().setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					boolean processed = false;

					if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

						// Done on the last field validates and advances directly. The action is
						// consumed whether or not validation passes.
						if ( validate() ) {
							goToNextStep();
						}

						processed = true;
					}

					return processed;
				}
			});
		}

		// GOV
		/**/{
			mGovState = (FancySpinner) findViewById(R.id.state_field);
			mGovState.setOnSelectionChange(new FancySpinner.OnItemSelectedChange() {

				@Override
				public void onSelectionChanged(String newValue) {
					// A state change can complete or break the form, so readiness is recomputed.
					validateForm();

				}
			});
		}

		// GROUP
		/**/{
			mGroup = (LinearLayout) findViewById(R.id.hidden_field_group);

			// Restores the revealed group when the flag was already true at setup time, as after
			// onRestore.
			if (mCepInformed) {
				mGroup.setVisibility(View.VISIBLE);
			}
		}

		// CONTINUE BUTTON
		/**/{

			// Starts disabled; validateForm is what turns proceeding on.
			mContinueButton.setEnabled(false);
			mContinueButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					// Same copy-and-advance as goToNextStep. District and state are stored with
					// getValue, the other fields with getUnmaskedValue.
					if ( validate() ) {
						RegisterData data = mState.getData();
						data.setPostalCode(mCep.getUnmaskedValue());
						data.setAddress(mAddress.getUnmaskedValue());
						data.setAddressNumber(mNumber.getUnmaskedValue());
						data.setAddressDetail(mDetails.getUnmaskedValue());
						data.setDistrict(mDistrict.getValue());
						data.setGovState(mGovState.getValue());
						data.setCity(mCity.getUnmaskedValue());
						changeScreen(new FinalScreen(getContext(), mState, false));
					}
				}
			});

		}

		// SEARCH CEP
		/**/{
			mSearch = (TextView) findViewById(R.id.search_button);
			mSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCep.isEmpty()) {
						mCep.setError(getResources().getString(R.string.error_cep_empty));
					} else {
						showProgress();
						presenter.searchPostalCode(mCep.getUnmaskedValue());
					}
				}
			});
		}
	}

	/**
	 * Saves every field into the flow's shared RegisterData and replaces this screen with
	 * FinalScreen, so the copy must happen before changeScreen.
	 */
	private void goToNextStep () {
		RegisterData data = mState.getData();
		data.setPostalCode(mCep.getUnmaskedValue());
		data.setAddress(mAddress.getUnmaskedValue());
		data.setAddressNumber(mNumber.getUnmaskedValue());
		data.setAddressDetail(mDetails.getUnmaskedValue());
		data.setDistrict(mDistrict.getValue());
		data.setGovState(mGovState.getValue());
		data.setCity(mCity.getUnmaskedValue());
		changeScreen(new FinalScreen(getContext(), mState, false));
	}

	private TextWatcher getOnCepChangeWatcher() {

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {


				// Any change invalidates the previous lookup. For example, editing one digit after
				// a successful search hides the fields and blocks proceeding until the user
				// searches again.
				mCepInformed = false;
				mGroup.setVisibility(View.GONE);
				allowProceed(false);
			}
		};

		return watcher;
	}

	private TextWatcher getOnFieldChangeWatcher() {

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				validateForm();
			}
		};

		return watcher;

	}

	private FancyEditField.OnValidateListener validateAddressListener() {

		return new FancyEditField.OnValidateListener() {

			@Override
			public void validate(FancyEditField field, String original, String cleaned) {

				// An empty value leaves the field's state unchanged; missing values are handled by
				// validateForm's emptiness checks instead.
				if (!StringUtils.isEmpty(cleaned)) {

					if (!Validation.isValidAddress(cleaned)) {
						field.setError(getString(R.string.error_invalid_address));
					} else {
						field.setValid();
					}

				}

				validateForm();
			}
		};

	}

	private FancyEditField.OnValidateListener validateDistrictListener() {

		return new FancyEditField.OnValidateListener() {

			@Override
			public void validate(FancyEditField field, String original, String cleaned) {

				if (!StringUtils.isEmpty(cleaned)) {

					// District uses the same rule as the address, only with the district error
					// message.
					if (!Validation.isValidAddress(cleaned)) {
						field.setError(getString(R.string.error_invalid_district));
					} else {
						field.setValid();
					}

				}

				validateForm();
			}
		};

	}

	@Override
	protected void onSave(Bundle bundle) {

		super.onSave(bundle);
		bundle.putBoolean(CEP_INFORMED_FLAG, mCepInformed);
	}

	@Override
	protected void onRestore(Bundle bundle) {

		// The flag is read before delegating to super, so anything reached from super.onRestore
		// already sees the saved value.
		mCepInformed = bundle.getBoolean(CEP_INFORMED_FLAG);
		super.onRestore(bundle);
	}

	private void validateForm() {

		// All six conditions must hold. For example, with every field filled but the CEP just
		// edited, mCepInformed is false and proceeding stays blocked.
		boolean allowProceed = !mAddress.isEmpty() && !mCity.isEmpty() && !mNumber.isEmpty() && !mDistrict.isEmpty()
				&& !mGovState.getValue().equals("") && mCepInformed;

		allowProceed( allowProceed );

	}

	private boolean validate() {

		// Forces both focus-loss validators to run now, so their errors are set even if the user
		// never left those fields.
		mAddress.validate();
		mDistrict.validate();

		// Relies on the continue button's enabled state as the result of the last validateForm,
		// rather than repeating the emptiness checks.
		return mContinueButton.isEnabled() && !mAddress.hasErrors() && !mDistrict.hasErrors();

	}


	@Override
	protected int getProgress() {
		return 3;
	}

	@Override
	protected void fill() {

		// CEP
		mCep.setValue(mState.getData().getPostalCode());
		// Order matters: if setting the CEP fires the CEP watcher, it clears the flag and hides
		// the group. Both are restored afterwards, here and at mCepInformed = true.
		mGroup.setVisibility(View.VISIBLE);
		mAddress.setValue(mState.getData().getAddress());
		mCity.setValue(mState.getData().getCity());
		mDistrict.setValue(mState.getData().getDistrict());
		mNumber.setValue(mState.getData().getAddressNumber());
		mDetails.setValue(mState.getData().getAddressDetail());

		// GOV STATE
		if (mState.getData().getGovState() != null) {
			mGovState.setValue(mState.getData().getGovState());
		}

		addFancyInspectionFocus(mCep);
		addFancyInspectionFocus(mAddress);
		addFancyInspectionFocus(mNumber);
		addFancyInspectionFocus(mDistrict);
		addFancyInspectionFocus(mDetails);
		addFancyInspectionFocus(mDistrict);
		addFancyInspectionFocus(mCity);

		mContinueButton.setText(R.string.button_continue);

		mCep.setValid();

		// Data being filled back already carries a postal code from an earlier pass, so it counts
		// as resolved.
		mCepInformed = true;

		validateForm();

	}

	@Override
	protected int getStep() {
		return FlowStep.ADDRESS_DATA;
	}

	@Override
	public void onAddressSuccess(PostalCodeResponseVO postalCodeResponseVO) {

		closeProgress();

		mGroup.setVisibility(View.VISIBLE);
		mAddress.setValue(postalCodeResponseVO.getAddress());
		mCity.setValue(postalCodeResponseVO.getCity());
		mDistrict.setValue(postalCodeResponseVO.getDistrict());
		mGovState.setValue(postalCodeResponseVO.getState());
		// The lookup does not supply the house number, so focus moves there next.
		mNumber.requestFocus();
		mCepInformed = true;
		validateForm();

	}

	@Override
	public void onAddressError(Exception error) {

		closeProgress();

		// A network error leaves the flag and the field group unchanged, so the user can simply
		// search again.
		showOnDialog(R.string.error_network);

	}

	@Override
	public void onAddressFailed(Exception error) {

		closeProgress();

		// When the CEP is not found, the fields are shown for manual entry and the flag is set so
		// the form can still complete. validateForm is not called here, so proceeding is
		// re-checked only on the next field change.
		mGroup.setVisibility(View.VISIBLE);

		mCep.setError(getResources().getString(R.string.error_cep_not_found));

		SnackbarManager.show(Snackbar.with(getContext()).text(R.string.error_cep_not_found_snack).margin(0, 0, 0, 0));

		mCepInformed = true;

	}
}
