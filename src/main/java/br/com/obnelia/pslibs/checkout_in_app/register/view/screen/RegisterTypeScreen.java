/*
 * Lets the user choose between seller and buyer with two radio buttons. Each check change runs
 * validate(), which allows proceeding only while one of the two is checked. On continue, the
 * checked option is saved as the register type on the shared flow state, and the flow moves to
 * AccountScreen. fill() reads the type already in the register config and preselects the matching
 * radio, so coming back to this step shows the earlier choice.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.screen;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.RegisterType;
import br.com.obnelia.pslibs.ui.FancyRadioButton;

/**
 * Tela de Tipo de Cadastro: Comprador ou Vendedor.
 *
 */
class RegisterTypeScreen extends RegisterScreen
{
    // Opção de radio para vendedor
    private FancyRadioButton mRadioOptSeller;

    // Opção de radio para comprador
    private FancyRadioButton mRadioOptBuyer;

    public RegisterTypeScreen(Context context, FlowStatePresenter presenter, boolean animate)
    {
        super(context, presenter, animate);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.register_type_step_screen;
    }

    @Override
    protected void setup()
    {
        mRadioOptSeller = (FancyRadioButton) findViewById(R.id.radio_seller);
        mRadioOptBuyer = (FancyRadioButton) findViewById(R.id.radio_buyer);

        // One listener serves both radios and ignores the checked argument. Rechecking both
        // buttons gives the right answer whichever one fired.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                validate();
            }
        };

        mRadioOptBuyer.setOnCheckedChangeListener(listener);
        mRadioOptSeller.setOnCheckedChangeListener(listener);

        mContinueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Salva valor setado e muda de tela
                if (mRadioOptSeller.isChecked())
                {
                    // The type is written through mState.setRegisterType but read back in fill()
                    // from mState.getRegisterConfig(). UserInfoScreen later reads it there to
                    // decide between the card and address screens.
                    mState.setRegisterType(RegisterType.SELLER);
                }
                else if (mRadioOptBuyer.isChecked())
                {
                    mState.setRegisterType(RegisterType.BUYER);
                }

                // The handler moves on even if neither branch above ran, and in that case the
                // register type is left as it was.
                changeScreen(new AccountScreen(getContext(), mState, false));
            }
        });

        // Runs once after wiring, so the proceed state matches the radios before the user touches
        // them.
        validate();
    }

    private void validate()
    {
        allowProceed(mRadioOptBuyer.isChecked() || mRadioOptSeller.isChecked());
    }

    @Override
    protected void fill()
    {
        mRadioOptSeller.setChecked(mState.getRegisterConfig().getRegisterType() == RegisterType.SELLER);
        mRadioOptBuyer.setChecked(mState.getRegisterConfig().getRegisterType() == RegisterType.BUYER);
    }

    @Override
    protected int getProgress()
    {
        // Reports progress 1, ahead of the user type and user info screens, which both report 2.
        return 1;
    }

    @Override
    protected int getStep()
    {
        return FlowStep.REGISTER_TYPE;
    }
}
