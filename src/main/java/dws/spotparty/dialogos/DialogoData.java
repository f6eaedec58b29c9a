package dws.spotparty.dialogos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;

import java.util.Calendar;

/**
 * Clase que mostra a caixa de dialogo
 * para o usuário escolher uma data
 */
public class DialogoData extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {
	
	/**
	 * The picker opens on today's date every time. The chosen date is stored in the static fields
	 * of Referencias and shown in the caller's dataEvento field.
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Instancia uma classe do tipo Calendar
		final Calendar c = Calendar.getInstance();
		// Armazena o ano da data atual
		int ano = c.get(Calendar.YEAR);
		// Armazena o mes da data atual
		int mes = c.get(Calendar.MONTH);
		// Armazena o dia da data atual
		int dia = c.get(Calendar.DAY_OF_MONTH);
		
		// Retorna um DatePickerDialog padrão do Android com a data atual
		return new DatePickerDialog(getActivity(), this, ano, mes, dia);
	}
	
	/**
	 * Chamado quando o usuário escolhe uma data;
	 * recebe o dia, mes e ano selecionados
	 */
	public void onDateSet(DatePicker view, int ano, int mes, int dia) {
		
		// Armazena em variaveis do tipo Referencias o
		// dia, mes e ano que foi escolhido no DatePicker
		Referencias.dia = dia;
		// Calendar.MONTH is zero-based, so month index 2 is stored as 3.
		Referencias.mes = mes+1;
		Referencias.ano = ano;
		// Soma + 1 no valor do mes porque o calendario começa no mes 0 e não no mes 1
		((TextView) getActivity().findViewById(R.id.dataEvento)).setText(Referencias.dia + "/" + Referencias.mes + "/" + Referencias.ano);
	}
	
	
}
