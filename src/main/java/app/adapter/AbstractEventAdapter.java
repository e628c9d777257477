/*
 * Declares the one list-replacement method that concrete RecyclerView event adapters must provide.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AbstractEventAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void setItems(List<? extends Object> items);

}
