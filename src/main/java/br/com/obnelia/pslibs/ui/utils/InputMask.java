/*
 * Formats digit input against a pattern in which '#' is a digit slot and every other character is
 * a literal separator. As a TextWatcher, onTextChanged strips separators with unmask, rebuilds the
 * text with mask and writes it back into the bound EditText. mIsUpdating lets the callback that
 * this write triggers just record the new digits in mOld. mask compares mOld with the new digits
 * to tell typing from deleting.
 */
package br.com.obnelia.pslibs.ui.utils;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputMask implements TextWatcher
{
	public final static String CEP_MASK = "#####-###";
	public final static String CNPJ_MASK = "##.###.###/####-##";
	public final static String CPF_MASK = "###.###.###-##";
	public final static String DATE_MASK = "##/##/####";
	public final static String CELLPHONE_MASK = "(##) #####-####";

	private final String mMask;
	private EditText mControl;

	/**
	 * Digits of the text as last written back, used by mask to detect whether the input grew.
	 */
	String mOld = "";
	boolean mIsUpdating;

	//==============================================================================================
	// CONSTRUCTOR
	//==============================================================================================

	public InputMask(String Mask)
	{
		this.mMask = Mask;
	}

	public InputMask(String Mask, EditText Edit)
	{
		this.mMask = Mask;
		this.mControl = Edit;
	}

	//==============================================================================================
	// GETTERS AND SETTERS
	//==============================================================================================

	public void setControl(EditText Edit)
	{
		this.mControl = Edit;
		this.mControl.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public String getMask()
	{
		return this.mMask;
	}

	//==============================================================================================
	// MASKING
	//==============================================================================================

	public String unmask(String s)
	{
		// Removes exactly the separator characters the five mask constants use: dot, hyphen,
		// slash, parentheses and whitespace.
		return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("\\s", "");
	}

	@Override
	public void onTextChanged(CharSequence inputedText, int start, int before, int count)
	{
		String str = unmask(inputedText.toString());
		String mask = "";

		// setText below re-enters this callback when the watcher is registered on mControl; the
		// flag makes that nested call only store the digits and clear itself, which prevents
		// endless re-masking.
		if (mIsUpdating)
		{
			mOld = str;
			mIsUpdating = false;
			return;
		}

		mask = mask(str);

		mIsUpdating = true;
		mControl.setText(mask);
		// Puts the cursor at the end, since replacing the whole text would otherwise move it.
		mControl.setSelection(mask.length());
	}

	/**
	 * Example with CEP_MASK and mOld "12345": input "123456" yields "12345-6", and the loop stops
	 * when charAt(6) throws. Deleting back to "12345" while mOld is "123456" makes the hyphen a
	 * slot; charAt(5) throws and "12345" is returned.
	 */
	public String mask(String str)
	{
		int i = 0;

		char[] chars = mMask.toCharArray();
		String aux = "";

		for (char c : chars)
		{
			// separators are only inserted while the text grows; otherwise the slot consumes input
			if (c != '#' && str.length() > mOld.length())
			{
				aux += c;
			}
			else
			{
				try
				{
					// A non-digit still advances i, so it uses up a slot without adding a
					// character.
					if (Character.isDigit(str.charAt(i)))
					{
						aux += str.charAt(i);
					}

					i++;
				}
				catch (Exception e)
				{
					break;
				}
			}

		}

		return aux;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// void
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// void
	}

	//==============================================================================================
	// HELPERS
	//==============================================================================================

	public static InputMask createCpfMaskFor(EditText editText)
	{
		// The factories bind the EditText at construction; the watcher still has to be registered
		// on that control for onTextChanged to run.
		return new InputMask(InputMask.CPF_MASK, editText);
	}

	public static InputMask createDateMaskFor(EditText editText)
	{
		return new InputMask(InputMask.DATE_MASK, editText);
	}

	public static InputMask createCnpjMaskFor(EditText editText)
	{
		return new InputMask(InputMask.CNPJ_MASK, editText);
	}

	public static InputMask createCellphoneMaskFor(EditText editText)
	{
		return new InputMask(InputMask.CELLPHONE_MASK, editText);
	}
}
