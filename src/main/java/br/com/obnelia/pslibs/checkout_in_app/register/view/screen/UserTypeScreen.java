/*
 * Lets the user choose between individual and legal entity with two radio buttons. Proceeding is
 * allowed only while one of them is checked. On continue, the choice is written to the shared
 * RegisterData through mState.getData(), unlike the seller/buyer choice, which is kept in the
 * register config. The flow then moves to UserInfoScreen, whose layout and validation depend on
 * this value. fill() preselects the stored type, and detaching from the window drops the radio
 * references.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.screen;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.UserType;
import br.com.obnelia.pslibs.ui.FancyRadioButton;

/**
 * Tela de Tipo de Usuário: Física ou Jurídica.
 *
 */
public class UserTypeScreen extends RegisterScreen
{
    private FancyRadioButton mRadioOptIndividuals;
    private FancyRadioButton mRadioOptLegalEntity;

    public UserTypeScreen(Context context, FlowStatePresenter presenter, boolean animate)
    {
        super(context, presenter, animate);
    }


    @Override
    protected int getLayout()
    {
        return R.layout.user_type_step_screen;
    }

    @Override
    protected void setup()
    {
        mRadioOptIndividuals = (FancyRadioButton) findViewById(R.id.radio_individuals);
        mRadioOptLegalEntity = (FancyRadioButton) findViewById(R.id.radio_legal_entity);

        // One listener serves both radios and rechecks both, whichever one fired.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                validate();
            }
        };

        mRadioOptIndividuals.setOnCheckedChangeListener(listener);
        mRadioOptLegalEntity.setOnCheckedChangeListener(listener);

        mContinueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Salva valor setado e muda de tela
                if (mRadioOptIndividuals.isChecked())
                {
                    mState.getData().setUserType(UserType.INDIVIDUALS);
                }
                else if (mRadioOptLegalEntity.isChecked())
                {
                    mState.getData().setUserType(UserType.LEGAL_ENTITY);
                }

                // The user type stored above decides which layout UserInfoScreen inflates, so it
                // has to be set before this screen is constructed. If neither branch ran, the
                // earlier value stays.
                changeScreen(new UserInfoScreen(getContext(), mState, false));
            }
        });

        // Runs once after wiring, so the proceed state matches the radios before any user change.
        validate();
    }

    private void validate()
    {
        allowProceed(mRadioOptIndividuals.isChecked() || mRadioOptLegalEntity.isChecked());
    }

    @Override
    protected void fill()
    {
        mRadioOptIndividuals.setChecked(mState.getData().getUserType() == UserType.INDIVIDUALS);
        mRadioOptLegalEntity.setChecked(mState.getData().getUserType() == UserType.LEGAL_ENTITY);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // After detaching, these fields are null, so validate() and fill() cannot run again until
        // setup assigns them once more.
        mRadioOptIndividuals = null;
        mRadioOptLegalEntity = null;
    }

    @Override
    protected int getProgress()
    {
        // Reports the same progress value, 2, as UserInfoScreen, after RegisterTypeScreen's 1.
        return 2;
    }

    @Override
    protected int getStep()
    {
        return FlowStep.USER_TYPE_DATA;
    }
}
