/*
 * Shows one numbered slot per photo path, with the number counting from 1. A non-empty path is
 * decoded and shown in the slot, while an empty string leaves the slot without an image. Tapping a
 * slot's select button asks the hosting MultiImageSelection to open its picker for that slot's
 * position, so the context must be that activity. The two setPhotoList methods replace the list
 * and rebind all slots. They differ only in the selectionEnabled flag, which binding does not
 * read.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.MultiImageSelection;

import java.util.ArrayList;

public class MultiImageAdapter extends RecyclerView.Adapter<MultiImageAdapter.SelectionViewHolder> {

    private ArrayList<String> photoPaths = new ArrayList<>();
    boolean selectionEnabled;
    public Context context;
    Typeface face;

    public MultiImageAdapter(Context context) {
        this.context = context;
        // The font is loaded once and reused for every slot number.
        face = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_file));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero slots rather than throwing.
        if (photoPaths != null)
            return photoPaths.size();
        else
            return 0;
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_selection_adapter_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder viewHolder, final int position) {
        // Position 0 is labelled "1".
        viewHolder.numberText.setText(String.valueOf(position + 1));
        viewHolder.numberText.setTypeface(face);

        // An empty path marks a slot with no photo yet, so its image view is removed from the
        // layout.
        if (!photoPaths.get(position).equals("")) {
            // The full image file is decoded on every bind. If decoding fails, decodeFile returns
            // null and the view shows no bitmap.
            viewHolder.photoView.setImageBitmap(BitmapFactory.decodeFile(photoPaths.get(position), new BitmapFactory.Options()));
            viewHolder.photoView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.photoView.setVisibility(View.GONE);
        }

        // The slot index is captured at bind time and handed to openImagePicker.
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MultiImageSelection) context).openImagePicker(position);
            }
        });
    }

    /**
     * The caller's list is kept by reference, not copied.
     */
    public void setPhotoListSelected(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        selectionEnabled = true;
        notifyDataSetChanged();
    }

    public void setPhotoListUnselected(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        selectionEnabled = false;
        notifyDataSetChanged();
    }

    class SelectionViewHolder extends RecyclerView.ViewHolder {

        TextView numberText;
        ImageView photoView;
        ImageView selectButton;
        FrameLayout selectLayout;

        SelectionViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.iv_selected);
            selectLayout = view.findViewById(R.id.fl_image_select);
            numberText = view.findViewById(R.id.txtNumber);
            selectButton = view.findViewById(R.id.thmub);
        }
    }
}
