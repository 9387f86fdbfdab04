/*
 * Lets the user pick one image from device storage, browsing folder by folder. A CursorLoader
 * reads every image row in the external MediaStore collection, and onLoadFinished groups the paths
 * by parent directory into path_data, which backs a folder grid. Tapping a folder switches the
 * same GridView to an ImageAdapter for that folder. Tapping an image flips its selected flag and
 * records it in selectedImages, which the horizontal SelectedAdapter strip shows and can remove
 * from. The adapters share path_data, selectedImages and the cell size fields w and h, and the
 * done button hands the chosen path back to the caller as the activity result.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.model.ImageData;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.model.PathData;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.model.UrlData;
import com.bumptech.glide.Glide;
import com.nguyenhoanglam.imagepicker.model.Asset;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;

public class PhotoChooseActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    RecyclerView recyclerView;
    /**
     * One entry per directory that holds images, each with its image list. It is rebuilt from
     * scratch on every load, and the adapters index into it by position.
     */
    ArrayList<PathData> path_data = new ArrayList<PathData>();
    /**
     * Holds a UrlData for each chosen image, with its folder index, image index and path, so the
     * flag in path_data can be found again when the image is removed from the strip.
     */
    ArrayList<UrlData> selectedImages = new ArrayList<UrlData>();
    FolderAdapter folderAdapter;
    ImageAdapter imageAdapter;
    GridView grid;
    /**
     * Cell width and height in pixels. They are written by the FolderAdapter and ImageAdapter
     * constructors and read by both getView methods.
     */
    int h, w;
    SelectedAdapter selectedAdapter;
    TextView tv_title;
    ImageView iv_done, iv_back;
    RelativeLayout toolbar;
    Context con;
    ProgressBar progress_photochoose;

    /**
     * Scratch flag for onLoadFinished: set when the current image's folder already has a path_data
     * entry.
     */
    Boolean check = false;

    /**
     * Fallback spacings only; onCreate overwrites both with the dimension resources before the
     * grid is drawn.
     */
    int h_spacing = 10, v_spacing = 5;


    public void onBackPressed() {
        // The folder grid is showing, or nothing is loaded yet and both sides are null, so back
        // leaves the activity. From an image grid it returns to the folder list instead.
        if (folderAdapter == grid.getAdapter()) {
            super.onBackPressed();
        } else {
            tv_title.setText("Gallery");
            grid.setHorizontalSpacing(h_spacing);
            grid.setVerticalSpacing(v_spacing);
            grid.setAdapter(folderAdapter);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photochoose);
        // Keeps the screen awake while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        con = PhotoChooseActivity.this;

        // The font file name comes from a string resource and is loaded from the app's assets.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));

        grid = findViewById(R.id.gridview);
        recyclerView = findViewById(R.id.recyclerView);

        h_spacing = (int) getResources().getDimension(R.dimen.horizontalSpacing);
        v_spacing = (int) getResources().getDimension(R.dimen.verticalSpacing);

        grid.setHorizontalSpacing(h_spacing);
        grid.setVerticalSpacing(v_spacing);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(font);
        iv_done = findViewById(R.id.iv_done);
        iv_back = findViewById(R.id.iv_back);
        // Starts loader 0 with this activity as its callbacks; the image query runs through
        // onCreateLoader and its rows arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        // The selected-image strip scrolls sideways, in normal left-to-right order.
        recyclerView.setLayoutManager(new LinearLayoutManager(PhotoChooseActivity.this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedAdapter();
        recyclerView.setAdapter(selectedAdapter);
        progress_photochoose = findViewById(R.id.progress_photochoose);

        tv_title.setText("Gallery");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                // Only the first entry is returned; selection rules keep selectedImages at size zero
                // or one.
                if (selectedImages.size() >= 1)
                {
                    // Swaps the done button for the progress bar while the result is built, just
                    // before the activity finishes.
                    iv_done.setVisibility(View.GONE);
                    progress_photochoose.setVisibility(View.VISIBLE);
                    // The File gives both the bare file name and the absolute path for the Image
                    // asset below, which is created with id 0.
                    File myFile = new File(selectedImages.get(0).getImageUrl());

                    Intent data = new Intent();
                    // The same path is returned twice: as the plain "imgUrl" string and as a
                    // one-item asset list under "ImagePickerAssets".
                    data.putExtra("imgUrl",selectedImages.get(0).getImageUrl());
                    ArrayList<Asset> assets = new ArrayList<>();
                    assets.add(new Image(0, myFile.getName(), myFile.getAbsolutePath()));
                    data.putParcelableArrayListExtra("ImagePickerAssets", assets);
                    setResult(RESULT_OK, data);
                    finish();
                }
                else
                {
                    // Nothing chosen: a toast is shown and the activity stays open.
                    Toast.makeText(getApplicationContext(), "Please select image", Toast.LENGTH_SHORT).show();
                }
            }
        });

        toolbar = findViewById(R.id.toolbar);
        // The toolbar takes the full screen width and 150/1920 of the screen height. On a 720x1280
        // screen that is 720 by 1280*150/1920 = 100 pixels.
        RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        toolbar.setLayoutParams(parms1);

        // Square icon sized at 90/1080 of the screen width, with side margins of 20/1080. On a
        // 720-pixel-wide screen that is 60 pixels with margins of 13, because the integer division
        // truncates 13.33.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        parms.addRule(RelativeLayout.CENTER_VERTICAL);
        parms.setMargins(getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0, getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0);
        iv_back.setLayoutParams(parms);

        RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        parms2.addRule(RelativeLayout.CENTER_VERTICAL);
        parms2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parms2.setMargins(getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0, getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0);
        iv_done.setLayoutParams(parms2);

    }


    /**
     * Shows one cell per folder, with its first image as a thumbnail, its directory name and its
     * image count. A tap on a cell opens that folder's images in the same grid.
     */
    class FolderAdapter extends BaseAdapter {
        LayoutInflater inflater;
        SparseBooleanArray selectedItems = new SparseBooleanArray();
        FolderAdapter() {
            // Two columns' worth of width, made square. On a 1080-pixel-wide screen w and h become
            // 540, and each cell is drawn at 520x520 after the 20-pixel reduction.
            w = getResources().getDisplayMetrics().widthPixels / 2;
            h = w;
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return path_data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            FolderViewHolder mViewHolder;
            // Rows are reused: a new view is inflated only when none is passed in, and its holder
            // is kept in the view's tag for later binds.
            if (view == null) {
                view = inflater.inflate(R.layout.adepter_folder, viewGroup, false);
                mViewHolder = new FolderViewHolder();
                mViewHolder.imageView = view.findViewById(R.id.imageview);

                view.setLayoutParams(new AbsListView.LayoutParams(w - 20, h - 20));

                mViewHolder.main_lay = view.findViewById(R.id.main_lay);

                mViewHolder.main_lay.setLayoutParams(new RelativeLayout.LayoutParams(w - 20, h - 20));
                mViewHolder.folderName = view.findViewById(R.id.tv_foldername);
                mViewHolder.countText = view.findViewById(R.id.tv_count);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (FolderViewHolder) view.getTag();
            }

            // Every path_data entry is created with one image already in it, so get(0) always
            // finds a thumbnail.
            Glide.with(getApplicationContext())
                    .load(path_data.get(position).getImageList().get(0).getImagePath())
                    .into(mViewHolder.imageView);
            final File folder = new File(path_data.get(position).getFolderPath());


            Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));

            mViewHolder.folderName.setTypeface(font);
            mViewHolder.countText.setTypeface(font);

            mViewHolder.folderName.setText(folder.getName());
            // The count is the number of images grouped under this folder.
            mViewHolder.countText.setText("" + path_data.get(position).getImageList().size());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fresh ImageAdapter bound to this folder's index in path_data replaces the
                    // folder adapter. The title shows the folder name until back restores
                    // "Gallery".
                    imageAdapter = new ImageAdapter(position);

                    grid.setHorizontalSpacing(h_spacing);
                    grid.setVerticalSpacing(h_spacing);
                    tv_title.setText(folder.getName());
                    grid.setAdapter(imageAdapter);
                }
            });
            return view;
        }

        class FolderViewHolder {
            public ImageView imageView;
            RelativeLayout main_lay;
            public TextView folderName, countText;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Passing null for projection, selection and arguments returns every column of every image
        // row. Sorting by DATE_ADDED with no direction gives oldest first, so folders appear in
        // the order of their oldest image, and each folder's images run oldest to newest.
        return new CursorLoader(
                PhotoChooseActivity.this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A new list is built on each load, so every image starts unselected and any earlier
        // indices into path_data no longer match it.
        path_data = new ArrayList<PathData>();
        int columnIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // Index of the matching folder. It is meaningful only when check is true after the search.
        int i = 0;

        // After a rotation the loader hands back the same cursor, already read to its end.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            check = false;

            String path = data.getString(columnIndex);
            // The parent directory of the image file is the grouping key for folders.
            File parent = new File(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))).getParentFile();

            // Linear search over the folders seen so far for one with the same absolute path.
            for (int j = 0; j < path_data.size(); j++) {
                if (path_data.get(j).getFolderPath().equals(parent.getAbsolutePath())) {
                    check = true;
                    i = j;
                    break;
                }
            }

            // Known folder: its list is copied, the new path is appended, and the copy replaces
            // the old list.
            if (check) {
                ArrayList<ImageData> imageDatas = new ArrayList<>();
                imageDatas.addAll(path_data.get(i).getImageList());
                imageDatas.add(new ImageData(path, false));
                path_data.get(i).setImageList(imageDatas);
            } else {
                // New folder: a path_data entry is created holding just this image, so its list is
                // never empty.
                ArrayList<ImageData> imageDatas = new ArrayList<>();
                imageDatas.add(new ImageData(path, false));

                PathData pathData = new PathData();
                pathData.setFolderPath(parent.getAbsolutePath());
                pathData.setImageList(imageDatas);
                path_data.add(pathData);
            }
        }
        // The folder adapter is created only once the cursor has been read. Until then
        // folderAdapter is null, and onBackPressed compares against it.
        folderAdapter = new FolderAdapter();
        grid.setHorizontalSpacing(h_spacing);
        grid.setVerticalSpacing(v_spacing);
        tv_title.setText("Gallery");
        grid.setAdapter(folderAdapter);
    }

    /**
     * The cursor is not kept after onLoadFinished, since path_data holds only path strings, so
     * there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Shows the images of one folder, each with a check mark when selected, and handles the
     * single-selection toggle.
     */
    class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        int folderPosition;
        /**
         * folderPosition is the folder's index into path_data, which stays valid only while
         * path_data is not replaced by another load.
         */
        ImageAdapter(int position) {
            folderPosition = position;
            inflater = LayoutInflater.from(PhotoChooseActivity.this);
            // Sets the same half-width square cell size as FolderAdapter.
            w = getResources().getDisplayMetrics().widthPixels / 2;
            h = w;
        }
        /**
         * Lets SelectedAdapter tell whether this grid shows the folder an image was removed from.
         */
        public int getFolderPosition() {
            return folderPosition;
        }
        @Override
        public int getCount() {
            return (path_data.get(folderPosition).getImageList().size());
        }

        @Override
        public Object getItem(int i) {
            return path_data.get(folderPosition).getImageList().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call and the passed-in view is not reused, so each
            // holder lives only in the click listener below.
            View vi = inflater.inflate(R.layout.adepter_image, viewGroup, false);
            vi.setLayoutParams(new AbsListView.LayoutParams(w - 20, h - 20));
            final ImageViewHolder holder = new ImageViewHolder();
            holder.imageview = vi.findViewById(R.id.imageview);
            holder.main_lay = vi.findViewById(R.id.main_lay);

            holder.main_lay.setLayoutParams(new RelativeLayout.LayoutParams(w - 20, h - 20));
            holder.iv_select = vi.findViewById(R.id.iv_select);
            Glide.with(con)
                    .load(path_data.get(folderPosition).getImageList().get(i).getImagePath())
                    .into(holder.imageview);
            // The check mark follows the stored flag, so a folder reopened later still shows its
            // earlier selection.
            if (path_data.get(folderPosition).getImageList().get(i).isSelected()) {
                holder.iv_select.setVisibility(View.VISIBLE);
            } else {
                holder.iv_select.setVisibility(View.GONE);
            }

            // The check mark is 81/1080 of the screen width, centred in the cell; on a
            // 1080-pixel-wide screen that is 81 pixels.
            RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 81 / 1080, getResources().getDisplayMetrics().widthPixels * 81 / 1080);
            parms1.addRule(RelativeLayout.CENTER_IN_PARENT);

            holder.iv_select.setLayoutParams(parms1);


            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At most one image can be selected. Deselecting clears selectedImages
                    // entirely, which works only because it never holds more than one entry.
                    if (path_data.get(folderPosition).getImageList().get(i).isSelected()) {
                        path_data.get(folderPosition).getImageList().get(i).setSelected(false);
                        selectedImages.clear();
                        holder.iv_select.setVisibility(View.GONE);
                    } else {
                        if (selectedImages.size() >= 1) {
                            Toast.makeText(getApplicationContext(), "You can't select more than one image.", Toast.LENGTH_SHORT).show();
                            // Returning here skips the strip refresh, since nothing changed.
                            return;
                        } else {
                            path_data.get(folderPosition).getImageList().get(i).setSelected(true);
                            // Stores the folder and image indices along with the path, so the
                            // strip can clear this flag later.
                            selectedImages.add(new UrlData(folderPosition, i, path_data.get(folderPosition).getImageList().get(i).getImagePath()));
                            holder.iv_select.setVisibility(View.VISIBLE);
                        }
                    }
                    // Redraws the strip so it matches selectedImages after an add or a clear.
                    selectedAdapter.notifyDataSetChanged();
                }
            });

            return vi;
        }

        class ImageViewHolder {
            public ImageView imageview;
            public ImageView iv_select;
            RelativeLayout main_lay;
        }
    }

    /**
     * Fills the horizontal strip with thumbnails of selectedImages. Tapping one deselects it and
     * removes it from the list.
     */
    public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedViewHolder> {
        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_image_recycle, parent, false));
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, final int position) {
            Glide.with(getApplicationContext())
                    .load(selectedImages.get(position).getImageUrl())
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored folder and image indices lead back to the ImageData, and its flag
                    // is cleared there.
                    path_data.get(selectedImages.get(position).getFolderPosition()).getImageList().get(selectedImages.get(position).getImagePosition()).setSelected(false);
                    // imageAdapter is set only after a folder has been opened.
                    if (imageAdapter.getFolderPosition() == selectedImages.get(position).getFolderPosition()) {
                        // Redraws the grid so the check mark disappears when the open folder is
                        // the one the image came from.
                        imageAdapter.notifyDataSetChanged();
                    }
                    // The entry is removed only after its indices have been used above, and then
                    // the strip is redrawn.
                    selectedImages.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return selectedImages.size();
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            SelectedViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageview);
            }
        }
    }
}
