/*
 * RecyclerView adapter that shows EventItem rows through data binding, with an optional single
 * header row in front. When hasHeader is set, position 0 reports headerType and gets a
 * HeaderViewHolder from a plain inflated layout. Every later position is shifted down by one to
 * index items. setItems replaces the whole list and redraws every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.melmemex.measure.EventItem;
import app.ui.binding.OtdrItemBinding;

import com.velsalor.otdrassistant.R;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class EventAdapter extends AbstractEventAdapter<EventAdapter.BaseViewHolder> {

    public static final class EventViewHolder extends BaseViewHolder {
        public final OtdrItemBinding binding;

        public EventViewHolder(ViewGroup parent, OtdrItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public EventViewHolder(ViewGroup parent) {
            // Inflates item_event through DataBindingUtil without attaching it to the parent,
            // since RecyclerView attaches rows itself.
            this(parent, DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_event,
                    parent, false));
        }

        public final void bind(EventItem item) {
            binding.setItem(item);
        }
    }

    public static final class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(ViewGroup parent, View view) {
            super(view);
        }

        public HeaderViewHolder(ViewGroup parent) {
            this(parent, LayoutInflater.from(parent.getContext()).inflate(R.layout.head_event, parent, false));
        }

    }



    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }


    public List<EventItem> items = CollectionsKt.emptyList();
    public final int itemType = 1;
    public boolean hasHeader;
    /**
     * onCreateViewHolder builds a header holder for any viewType other than itemType. headerType
     * therefore has to differ from itemType (1) for the header to appear; its default is 0.
     */
    public int headerType;


    @Override
    public int getItemCount() {
        // The header takes one extra position, so an empty list with a header still counts 1.
        return hasHeader ? items.size() + 1 : items.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Header holders get no binding. For rows, the header's slot is subtracted, and the size
        // check skips any position past the list.
        if (holder instanceof EventViewHolder) {
            if (hasHeader) position = position -1;
            if (items.size() > position) ((EventViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public void setItems(List<? extends Object> items) {
         // The cast is unchecked. Elements that are not EventItem cause a ClassCastException only
         // later, when a row is bound.
         this.items = (List<EventItem>)items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader && position == 0 ? headerType : itemType;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == itemType ? new EventViewHolder(parent) : new HeaderViewHolder(parent);
    }

    public EventAdapter() {
    }


}
