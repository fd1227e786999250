/*
 * Provides a profile-editing dialog with a nickname, a gender choice, a birth date and an email
 * field. onCreateView inflates the layout and bindViews wires all the views once. The birth button
 * stores the chosen date as text in the form year/month/day and parses it back when the picker
 * reopens. The confirm button only reports, in a toast, whether the email matches the platform's
 * email pattern.
 */
package tw.com.BelteTia.Fragments.UserSettings;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dalvevio.solvalix.R;

import java.util.Calendar;

import tw.com.BelteTia.CustomSDK.MyVariants.BaseDialogFragment;

/**
 * Simple {@link BaseDialogFragment} subclass
 */
public class EditProfileFragment extends BaseDialogFragment {

    /**
     * Set in onCreateView before bindViews runs, since every view lookup goes through it.
     */
    private View rootView = null;
    private ImageView closeButton = null;
    private EditText nickInput;
    private RadioButton maleRadio, femaleRadio;
    private Button birthButton;
    private EditText emailInput;
    private Button confirmButton;

    private int[] optionIds = {1, 2, 3};

    private void bindViews() {
        closeButton = (ImageView) rootView.findViewById(R.id.xButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        nickInput = (EditText) rootView.findViewById(R.id.change_profile_nick_edit);
        // The anonymous subclass replaces filter entirely and never calls the DigitsKeyListener
        // version, so digits-only filtering does not apply. The only rule is the blocklist below.
        nickInput.setFilters(
                new InputFilter[]{
                        new DigitsKeyListener(false, true) {
                            @Override
                            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {

                                CharSequence source = charSequence;
                                charSequence = charSequence.toString();
                                // The whole inserted chunk is compared, so typing "@" alone is
                                // dropped, but pasting "a@b" equals no entry and is kept
                                // unchanged.
                                if(charSequence.equals(" ") ||
                                        charSequence.equals("/") ||
                                        charSequence.equals("@") ||
                                        charSequence.equals(".") ||
                                        charSequence.equals("<") ||
                                        charSequence.equals(">") ||
                                        charSequence.equals(",") ||
                                        charSequence.equals("+") ||
                                        charSequence.equals("=") ||
                                        charSequence.equals("\"") ||
                                        charSequence.equals("'") ||
                                        charSequence.equals("(") ||
                                        charSequence.equals(")") ||
                                        charSequence.equals("&") ||
                                        charSequence.equals("^") ||
                                        charSequence.equals("\\"))
                                    return "";

                                return source;
                            }
                        }
                });
        maleRadio = (RadioButton) rootView.findViewById(R.id.change_profile_radio_male);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.change_profile_radio_female);

        birthButton = (Button) rootView.findViewById(R.id.change_profile_birth_pick);
        birthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Until a date has been picked, the picker opens on 15 January of the current year
                // minus 25.
                Calendar calendar = Calendar.getInstance();

                String data[] = new String[3];

                data[0] = String.valueOf(calendar.get(Calendar.YEAR) - 25);
                data[1] = String.valueOf(1);
                data[2] = String.valueOf(15);

                // Once a date is set, the button text is split back into year, month and day; the
                // text must keep the year/month/day form written by onDateSet, or parseInt fails.
                if(!birthButton.getText().toString().equals(getString(R.string.spinner_default)))
                    data = birthButton.getText().toString().split("/");

                // DatePickerDialog months are zero-based, so the stored month is reduced by one.
                // For example, stored month 7 opens the picker at index 6.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // Adds one back to the zero-based month, so index 6 is stored as 7,
                        // matching the parse above.
                        birthButton.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                    }
                }, Integer.parseInt(data[0]), Integer.parseInt(data[1]) - 1, Integer.parseInt(data[2]));

                dialog.show();
            }
        });

        emailInput = (EditText) rootView.findViewById(R.id.change_profile_email_edit);

        confirmButton = (Button) rootView.findViewById(R.id.change_profile_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is only shown in a toast; no profile data is saved here.
                boolean isEmailValid = isValidEmail(emailInput.getText().toString());

                Toast.makeText(getActivity(), "Result: " + isEmailValid, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_us__change__profile, container, false);

        bindViews();
        return rootView;
    }

    /**
     * Returns false for null. Otherwise matches() requires the whole string to fit
     * Patterns.EMAIL_ADDRESS, so an empty string or text with a trailing space fails.
     */
    public boolean isValidEmail(String email){
        if(email == null) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
