/*
 * Feeds ItemSpinner entries to a Spinner or other AdapterView, draws each entry's spinner title in
 * a two-line TextView, and can filter the entries by prefix. The list passed in is used directly
 * as objects, the shown list. The first filter run copies objects into mOriginalValues. From then
 * on add, addAll, insert, remove and clear change that full copy instead, and each filter result
 * replaces objects, so edits show only after the next filter run. mLock guards the copies the
 * filter makes on its worker thread against those edits.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fenvirel.nmtaxi.modelo.ItemSpinner;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FenvirelSpinnerAdapter extends BaseAdapter{
    private static final String TAG = FenvirelSpinnerAdapter.class.getSimpleName();
    /**
     * Held while the lists are copied or edited, so a filter run on its worker thread never copies
     * a list in the middle of a change.
     */
    private final Object mLock = new Object();
    private Context mContext;
    private LayoutInflater mInflater;
    private int mResource;
    private int mDropDownResource;
    /**
     * Only ever zero here, so createView casts the whole inflated view to TextView.
     */
    private int mFieldId = 0;
    private boolean mNotifyOnChange = true;
    List<ItemSpinner> objects;
    ItemSpinner defaultItem;
    /**
     * The first TextView drawn with an empty title; setError marks this one.
     */
    private TextView mEmptyText;
    /**
     * Null until the first filter run; afterwards the full unfiltered list that edits go to.
     */
    private ArrayList<ItemSpinner> mOriginalValues;
    private ArrayFilter mFilter;
    private boolean reporte;

    public FenvirelSpinnerAdapter(Context context, int resource,List<ItemSpinner> objects0,boolean reporte0) {
        init(context, resource, objects0,reporte0);
    }

    public FenvirelSpinnerAdapter(Context context, int resource,ItemSpinner[] objects0,boolean reporte0) {
        init(context, resource, Arrays.asList(objects0),reporte0);
    }

    public Context getContext() {
        return mContext;
    }

    public int getCount() {
        return objects.size();
    }


    public Object getItem(int position) {
        return objects.get(position);
    }

    public long getItemId(int position) {
        final ItemSpinner item = objects.get(position);
        if (item != null) {
            return item.getId();
        } else {
            return -1;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, mResource);
    }

    /**
     * Reuses convertView when given, or else inflates resource without attaching it to parent. The
     * view must itself be a TextView; otherwise the ClassCastException is logged and rethrown as
     * IllegalStateException.
     */
    private View createView(int position, View convertView, ViewGroup parent, int resource) {
        final View view;
        TextView text;
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
        try {
            if (mFieldId == 0) {
                text = (TextView) view;
            } else {
                text = (TextView) view.findViewById(mFieldId);
            }
        } catch (ClassCastException e) {
            Utils.log(TAG,e);
            throw new IllegalStateException(
                    "DtegSpinnerAdapter requires the resource ID to be a TextView", e);
        }
        final ItemSpinner item = (ItemSpinner) getItem(position);
        // A null item shows as an empty title.
        String tit=item!=null?item.getTituloSpinner():"";
        text.setText(tit);
        text.setSingleLine(false);
        text.setLines(2);
        // Only the first empty-titled TextView is kept, and it stays kept even after that view is
        // recycled for a row that has a title.
        if(tit.equals("") && mEmptyText==null) {
            mEmptyText=text;
        }
        return view;
    }

    /**
     * Does nothing until some row with an empty title has been drawn.
     */
    public void setError(String mensaje) {
        if(mEmptyText!=null)
            mEmptyText.setError(mensaje);
    }

    private void init(Context context, int resource,List<ItemSpinner>objects0,boolean reporte0){
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        objects = objects0;
        mResource = resource;
        // Drop-down rows use the same layout as the closed spinner until setDropDownViewResource
        // changes it.
        mDropDownResource = resource;
        mFieldId = 0;
        this.reporte=reporte0;
    }

    public void add(ItemSpinner object) {
        synchronized (mLock) {
            // Goes to the full list once a filter has run, so the item appears only after the next
            // filtering.
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            } else {
                objects.add(object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }
    public void addAll(ItemSpinner ... items) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.addAll(mOriginalValues, items);
            } else {
                Collections.addAll(objects, items);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }


    public void insert(ItemSpinner object, int index) {
        synchronized (mLock) {
            // index counts in whichever list is active: the full list after filtering, or the
            // shown list before it.
            if (mOriginalValues != null) {
                mOriginalValues.add(index, object);
            } else {
                objects.add(index, object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void remove(ItemSpinner object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            } else {
                objects.remove(object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            } else {
                objects.clear();
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, mDropDownResource);
    }

    /**Nuestros filtros de datos */
    public Filter getFilter() {
        // Created once and reused, so all filter requests share one ArrayFilter.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        //filtramos nuestro spinner
        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Snapshot taken on the first run only. Later runs filter this full list, not the
            // shown subset, so a shorter prefix brings rows back.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(objects);
                }
            }
            if (prefix == null || prefix.length() == 0) {
                ArrayList<ItemSpinner> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<ItemSpinner> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }
                final int count = values.size();
                final ArrayList<ItemSpinner> newValues = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final ItemSpinner value = values.get(i);
                    // Matching uses toString(), not the spinner title, lower-cased with the
                    // default locale.
                    final String valueText = value.toString().toLowerCase();
                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // Otherwise any space-separated word may match: with prefix "bla", "rio
                        // blanco" fails the whole-string test but its word "blanco" passes. break
                        // keeps an entry from being added twice.
                        final String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps in the result list; zero matches invalidate the data
            // set instead of marking it changed.
            objects = (List<ItemSpinner>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
