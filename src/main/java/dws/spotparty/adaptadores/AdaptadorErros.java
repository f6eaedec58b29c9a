/*
 * Shows error reports as cards. Each row gets a coloured status label chosen from the report's
 * corrigido code, its acao, como and descricao texts, and a formatted date and time. Tapping a
 * card does nothing. The add, remove and update methods change the backing list and notify the
 * RecyclerView.
 */
package dws.spotparty.adaptadores;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import dws.spotparty.R;
import dws.spotparty.assistentes.VerificaData;
import dws.spotparty.objetos.Erro;

import java.util.List;

public class AdaptadorErros extends RecyclerView.Adapter<AdaptadorErros.ViewHolder> {
    private List<Erro> items;
    private Context context;

    public AdaptadorErros(List<Erro> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public AdaptadorErros.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.cartao_erro, viewgroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdaptadorErros.ViewHolder holder, int position) {
        final Erro item = items.get(position);
        carregaItem(holder, item);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }



    private void carregaItem(ViewHolder holder, Erro item) {
        // Codes "0" to "4" each pick a text and a colour, and any other code falls back to the "0"
        // look. A null code throws NullPointerException, since a switch on a String calls hashCode
        // on it.
        switch (item.getCorrigido()){
            case "0":
                holder.status.setText(R.string.em_aberto);
                holder.status.setTextColor(context.getResources().getColor(R.color.nostalgia));
                break;
            case "1":
                holder.status.setText(R.string.em_analise);
                holder.status.setTextColor(context.getResources().getColor(R.color.amarelo));
                break;
            case "2":
                holder.status.setText(R.string.corrigido);
                holder.status.setTextColor(context.getResources().getColor(R.color.verde));
                break;
            case "3":
                holder.status.setText(R.string.implementado);
                holder.status.setTextColor(context.getResources().getColor(R.color.bug));
                break;
            case "4":
                holder.status.setText(R.string.ofuscado);
                holder.status.setTextColor(context.getResources().getColor(R.color.colorText));
                break;
            default:
                holder.status.setText(R.string.em_aberto);
                holder.status.setTextColor(context.getResources().getColor(R.color.nostalgia));
                break;
        }
        // Visibility is set in both branches because holders are recycled; otherwise a row that
        // hid como would stay hidden for the next item. getComo() must be non-null.
        if (item.getComo().equals("")){
            holder.como.setVisibility(View.GONE);
        } else {
            holder.como.setVisibility(View.VISIBLE);
        }
        holder.acao.setText(item.getAcao());
        holder.como.setText(item.getComo());
        holder.descricao.setText(item.getDescricao());
        // Expects data as three "/"-separated parts and hora as at least two ":"-separated parts,
        // or the array index throws. For "dd/mm/yyyy" and "hh:mm" the text is "dd de <month>, yyyy
        // - hh:mm", with the month from VerificaData.mes on the whole date.
        String[] data = item.getData().split("/");
        String[] hora = item.getHora().split(":");
        holder.data.setText(String.format("%s de %s, %s - %s:%s",data[0], VerificaData.mes(item.getData()), data[2], hora[0], hora[1]));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * position must lie in 0..size, or List.add throws before notifying.
     */
    public void add(Erro item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * An absent item gives index -1, and remove(-1) throws IndexOutOfBoundsException.
     */
    public void remove(Erro item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * notifyDataSetChanged rebinds every row, not only row i.
     */
    public void update(int i, Erro item){
        items.set(i, item);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView como, acao, data, status, descricao;
        ViewHolder(View itemView) {
            super(itemView);
            como = (TextView) itemView.findViewById(R.id.como);
            acao = (TextView) itemView.findViewById(R.id.acao);
            data = (TextView) itemView.findViewById(R.id.data);
            status = (TextView) itemView.findViewById(R.id.status);
            descricao = (TextView) itemView.findViewById(R.id.descricao);
        }
    }

}
