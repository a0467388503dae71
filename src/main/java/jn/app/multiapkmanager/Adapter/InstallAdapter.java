/*
 * Binds RestoreModel rows to a RecyclerView and keeps the check state in a boolean array that runs
 * parallel to the list, indexed by position. A row tap flips one entry and reports the new
 * selected count and the total through OnCheckInterface. SelectAll and DeselectAll rewrite the
 * whole array and redraw without reporting. getSelectedData walks the array to collect the checked
 * models in list order.
 */
package jn.app.multiapkmanager.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jn.app.multiapkmanager.Interface.OnCheckInterface;
import jn.app.multiapkmanager.Model.RestoreModel;
import jn.app.multiapkmanager.R;
import jn.app.multiapkmanager.Widget.MyTextView;

public class InstallAdapter extends RecyclerView.Adapter<InstallAdapter.ViewHolder> {

    Context context;
    ArrayList<RestoreModel> app_list;
    /**
     * Sized once from the list in the constructor, so the list must keep that size for indices to
     * stay in step.
     */
    boolean[] checked;
    /**
     * Stays null until setinterface is called; row taps skip the callback while it is null.
     */
    OnCheckInterface onCheckInterface;

    public InstallAdapter(Context context, ArrayList<RestoreModel> app_list) {
        this.context = context;
        this.app_list = app_list;
        checked = new boolean[app_list.size()];
    }

    public void setinterface(OnCheckInterface onCheckInterface) {
        this.onCheckInterface = onCheckInterface;
    }

    public void SelectAll() {
        Arrays.fill(checked, true);
        notifyDataSetChanged();
    }

    public void DeselectAll() {
        Arrays.fill(checked, false);
        notifyDataSetChanged();
    }

    /**
     * Counts by building the full selection list, so each call takes time in proportion to the
     * list size.
     */
    public int getSelected() {
        return getSelectedData().size();
    }

    public List<RestoreModel> getSelectedData() {
        List<RestoreModel> selected = new ArrayList<>();
        for (int i = 0; i < app_list.size(); i++) {
            if (checked[i]) {
                selected.add(app_list.get(i));
            }
        }
        return selected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.install_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RestoreModel app = app_list.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getName());
        holder.version.setText(app.getVersionname());
        // The check state comes from the array and not from the recycled view, so a reused holder
        // shows the right box.
        holder.checkbox.setChecked(checked[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position and not the one it was bound at.
                int position = holder.getAdapterPosition();
                checked[position] = !checked[position];
                holder.checkbox.setChecked(checked[position]);
                if (onCheckInterface != null) {
                    // E.g. with two rows checked, checking a third in a list of 12 reports (3,
                    // 12).
                    onCheckInterface.OnCheckClick(getSelected(), app_list.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return app_list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        MyTextView name, version;
        CheckBox checkbox;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
            version = itemView.findViewById(R.id.app_version);
            checkbox = itemView.findViewById(R.id.app_checkbox);
        }
    }
}
