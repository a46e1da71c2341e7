package com.jalnetor.purefaithstudio.live3d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.model.Layer;

import java.util.ArrayList;

/**
 * Adapter over layers for an AdapterView. getLayers returns the same list that was passed in, not
 * a copy.
 */
public class LayerAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<Layer> layers;
    private LayerDeleteListener listener;

    // Constructeur de la classe
    public LayerAdapter(Context context, ArrayList<Layer> items, int resultLimit) {
        this.context = context;
        this.layers = items;
    }

    public  ArrayList<Layer> getLayers(){
        return layers;
    }
    public void setLayerDeleteListener(LayerDeleteListener listener){
        this.listener=listener;
    }
    public interface LayerDeleteListener{
        void onLayerDeleteListner(View rowView);
    }
    // Surcharge de la méthode getCount()
    @Override
    public int getCount() {
        return layers.size();
    }

    // Surcharge de la méthode getItem(int index)
    @Override
    public Object getItem(int index) {
        return layers.get(index);
    }

    // Surcharge de la méthode getItemId(int index)
    @Override
    public long getItemId(int index) {
        // The item id is the position, so ids shift whenever a layer is removed.
        return index;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayerViewHolder viewHolder;

        // Views are recycled through the holder kept in the tag. A reused convertView must have
        // been inflated here, or the cast below fails.
        if (convertView == null) {
            // Inflate le layout de l'élément de liste
            convertView = LayoutInflater.from(context).inflate(R.layout.add_layer_item, null);

            // Crée un nouvel objet de type ViewHolder et l'initialise
            viewHolder = new LayerViewHolder(convertView);

            // Stocke le ViewHolder dans le tag du convertView
            convertView.setTag(viewHolder);
        } else {
            // Récupère le ViewHolder existant dans le tag du convertView
            viewHolder = (LayerViewHolder) convertView.getTag();
        }
        // The holder's layer is reset on every call, because a recycled holder still points at the
        // layer of its previous row.
        viewHolder.layer=layers.get(position);
        viewHolder.bind(layers.get(position));
        // Retourne la vue pour cette position

        return convertView;
    }

    public class LayerViewHolder implements View.OnClickListener{
        private ImageView layerImage;
        private TextView layerText;
        private ImageView deleteLayerButton;
        public Layer layer;
        private LayerViewHolder(View v) {
            this.layerImage = v.findViewById(R.id.layer_card_image);
            this.layerText = v.findViewById(R.id.layer_card_text);
            this.deleteLayerButton = v.findViewById(R.id.delete_layer);
            // Only the delete button is wired. Taps elsewhere in the row never reach the listener.
            deleteLayerButton.setOnClickListener(this);
        }

        void bind(Layer item){
            layerImage.setImageURI(item.getUri());
            layerText.setText(item.getName());
        }
        @Override
        public void onClick(View view) {
            // The listener receives only the clicked view, not the layer or its position.
            if(LayerAdapter.this.listener !=null)
                LayerAdapter.this.listener.onLayerDeleteListner(view);
        }
    }
}
