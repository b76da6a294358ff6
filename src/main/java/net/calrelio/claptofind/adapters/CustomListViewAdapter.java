package net.calrelio.claptofind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.calrelio.claptofind.MainActivity;
import net.calrelio.claptofind.R;
import net.calrelio.claptofind.adapters.model.Model;

/**
 * Shows one row per Model, with an image taken from getId and text from getValue.
 */
public class CustomListViewAdapter extends ArrayAdapter<Model> {
    private Context context;
    private Model[] modelItems = null;

    public CustomListViewAdapter(Context context, Model[] resource) {
        super(context, R.layout.listview_row, resource);

        this.context = context;
        this.modelItems = resource;
    }

    /**
     * The context must be a MainActivity or this cast fails; a new row is inflated on every call
     * and convertView is never reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get LayoutInflater object.
        LayoutInflater inflater = ((MainActivity) context)
                .getLayoutInflater();
        // Create the custom row layout.
        View row = inflater.inflate(R.layout.listview_row, parent, false);

        // Get the image view in the custom layout.
        ImageView rowImageView = (ImageView) row
                .findViewById(R.id.listview_row_image);

        // Get text view in the custom layout.
        TextView valueTextView = (TextView) row.findViewById(R.id.listview_row_text);

        // Get the model object.
        Model modelObj = modelItems[position];

        // Set image resource.
        rowImageView.setImageResource(modelObj.getId());

        // Set text string.
        valueTextView.setText(modelObj.getValue());

        // Return custom layout.
        return row;
    }
}
