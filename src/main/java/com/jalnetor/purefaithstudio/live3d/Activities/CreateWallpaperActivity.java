/*
 * Lets a user build a layered wallpaper from picked images. Each image becomes a Layer in
 * layerList, shown as a card in the grid and drawn into one of eight stacked ImageViews inside the
 * preview container. Selecting a card enables its ImageView, and that view can then be moved by
 * touch. A long press followed by a move on a card drags it onto another card to reorder the list,
 * and the image views are then redrawn from the list. Preview and save both render each layer
 * alone by hiding the others and capturing the container. Preview writes the layers to the cache
 * and opens the live wallpaper chooser; save writes them with a thumbnail and records the
 * wallpaper in WallpaperStore.
 */
package com.jalnetor.purefaithstudio.live3d.Activities;

import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.wallpaper.AppSettings;
import app.wallpaper.TextureSet;

import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.WallpaperServices.ThreeDWallpaperService;
import com.jalnetor.purefaithstudio.live3d.adapter.LayerAdapter;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse2;
import com.jalnetor.purefaithstudio.live3d.model.Layer;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperItem;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;
import com.jalnetor.purefaithstudio.live3d.LwpStorage;

import java.io.File;
import java.util.ArrayList;

public class CreateWallpaperActivity extends AppCompatActivity implements View.OnTouchListener, LayerAdapter.LayerDeleteListener {
    /**
     * Layer limit handed to LayerAdapter; the layer views array has eight slots.
     */
    private static final int MAX_LAYERS = 4;
    private Button addLayerButton;
    /**
     * Set by a long click and cleared by the next ACTION_MOVE, so one long press starts at most
     * one drag.
     */
    private boolean dragArmed;
    /**
     * Distance from the touch point to the view's position, taken at ACTION_DOWN, so a move keeps
     * the finger on the same spot of the image.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    private GridView layersGrid;
    private LayerAdapter layerAdapter;
    private ArrayList<Layer> layerList;
    private ImageView[] layerViews;
    /**
     * Number of layer cards counted as the grid adds them; used as the slot for a newly picked
     * image and as the number of layers to render.
     */
    private int layerCount;
    /**
     * Folder name passed to saveBitmapPath and replaced by the path it returns; empty for a new
     * wallpaper, the wallpaper's id when editing one.
     */
    private String outputPath;
    private Uri selectedUri;
    private View previewButton;
    private View saveButton;
    private FrameLayout previewContainer;
    private Wallpaper wallpaper;
    /**
     * Index into both the grid's children and layerViews.
     */
    private int selectedLayer;


    public CreateWallpaperActivity() {
        layerCount = 0;
        layerViews = new ImageView[8];
        layerList = new ArrayList<>();
        outputPath = "";
    }

    private void bindButtons() {
        this.addLayerButton.setOnClickListener(view -> CreateWallpaperActivity.this.openImagePicker());
        this.previewButton.setOnClickListener(view -> CreateWallpaperActivity.this.previewWallpaper());
        this.saveButton.setOnClickListener(view -> CreateWallpaperActivity.this.saveWallpaper());
    }

    private void bindGridItemClick() {
        this.layersGrid.setOnItemClickListener((adapterView, view, i, j) -> CreateWallpaperActivity.this.selectLayer(view, i));
    }

    private void bindGridDrag() {
        this.layersGrid.setOnItemLongClickListener((adapterView, view, i, j) -> {
            CreateWallpaperActivity.this.dragArmed = true;
            return true;
        });
        this.layersGrid.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                if (!CreateWallpaperActivity.this.dragArmed) {
                    return false;
                }
                CreateWallpaperActivity.this.dragArmed = false;
                GridView gridView = (GridView) view;
                // pointToPosition gives -1 when no item lies under the touch, and then no drag
                // starts.
                int pointToPosition = gridView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                if (pointToPosition > -1) {
                    int childCount = gridView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        // Every visible card gets a drop listener before the drag starts; returning
                        // true for the other drag events keeps the card receiving them.
                        gridView.getChildAt(i).setOnDragListener((targetView, dragEvent) -> {
                            int action = dragEvent.getAction();
                            if (action == DragEvent.ACTION_DROP) {
                                // The local state is the dragged card itself, so a drop onto its
                                // own card is refused.
                                if (dragEvent.getLocalState() == targetView) {
                                    return false;
                                }
                                // Dropped on another card: move the dragged layer to that position.
                                View draggedView = (View) dragEvent.getLocalState();
                                Layer draggedLayer = ((LayerAdapter.LayerViewHolder) draggedView.getTag()).layer;
                                LayerAdapter adapter = (LayerAdapter) ((GridView) draggedView.getParent()).getAdapter();
                                ArrayList<Layer> layers = adapter.getLayers();
                                Layer targetLayer = ((LayerAdapter.LayerViewHolder) targetView.getTag()).layer;
                                // The target index is read before the removal. For example, with
                                // [A,B,C], dragging A onto C gives index 2, removal gives [B,C]
                                // and insertion gives [B,C,A]; dragging C onto A gives index 0 and
                                // [C,A,B].
                                int indexOf = layers.indexOf(targetLayer);
                                layers.remove(draggedLayer);
                                layers.add(indexOf, draggedLayer);
                                adapter.notifyDataSetChanged();
                                CreateWallpaperActivity.this.refreshLayerImages(layers);
                                return true;
                            }
                            return action == DragEvent.ACTION_DRAG_STARTED || action == DragEvent.ACTION_DRAG_LOCATION
                                    || action == DragEvent.ACTION_DRAG_ENDED || action == DragEvent.ACTION_DRAG_ENTERED
                                    || action == DragEvent.ACTION_DRAG_EXITED;
                        });
                    }
                    // getChildAt counts only visible children, so the adapter position is shifted
                    // by the first visible position.
                    View childAt = gridView.getChildAt(pointToPosition - gridView.getFirstVisiblePosition());
                    // The card view is passed as local state, and the drop listener reads it back
                    // to find the dragged layer.
                    childAt.startDrag(ClipData.newRawUri("DragData", ((LayerAdapter.LayerViewHolder) childAt.getTag()).layer.getUri()), new View.DragShadowBuilder(childAt), childAt, 0);
                }
                // Returning false leaves the touch event to the grid's own handling.
                return false;
            }
            return false;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the image picker's, 2 the wallpaper chooser's.
        if (resultCode != RESULT_OK || requestCode != 1) {
            return;
        }
        // The first layer is named Background and later ones Layer-n. layerCount still holds the
        // old count here, because the hierarchy listener raises it only when the grid adds the new
        // card, so the image goes into the next free view.
        Uri data = intent.getData();
        if (data != null) {
            this.layerList.add(new Layer(layerCount == 0 ? "Background" : "Layer-" + layerCount, data));
            this.layerAdapter.notifyDataSetChanged();
            this.selectedUri = data;
            setLayerImage(data, layerCount);
            return;
        }
        Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_create_wallpaper);
        this.addLayerButton = findViewById(R.id.addLayer);
        this.layersGrid = findViewById(R.id.added_layers_grid);
        this.saveButton = findViewById(R.id.save_wallpaper);
        this.previewButton = findViewById(R.id.preview_wallpaper);
        this.previewContainer = findViewById(R.id.fragment_container);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.wallpaper = (Wallpaper) extras.get("wallpaper");
        }

        this.layerAdapter = new LayerAdapter(this, this.layerList, MAX_LAYERS);
        this.layersGrid.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Every card the grid adds is selected and counted, so layerCount follows the
                // number of cards.
                CreateWallpaperActivity.this.selectLayer(child, CreateWallpaperActivity.this.layerCount);
                CreateWallpaperActivity.this.layerCount++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                Layer layer = ((LayerAdapter.LayerViewHolder) child.getTag()).layer;
                int index = CreateWallpaperActivity.this.layerList.indexOf(layer);
                // When the selected card is removed, the selection moves back one position.
                if (CreateWallpaperActivity.this.selectedLayer == index) {
                    CreateWallpaperActivity.this.selectedLayer--;
                    CreateWallpaperActivity.this.selectLayer(CreateWallpaperActivity.this.layersGrid.getChildAt(CreateWallpaperActivity.this.selectedLayer), CreateWallpaperActivity.this.selectedLayer);
                }
                // Keeps the count from going below zero.
                if (CreateWallpaperActivity.this.layerCount != 0) {
                    CreateWallpaperActivity.this.layerCount--;
                }
            }
        });
        this.layersGrid.setAdapter(this.layerAdapter);
        this.layerAdapter.setLayerDeleteListener(this);

        this.layerViews[0] = (ImageView) findViewById(R.id.layer_0);
        this.layerViews[1] = (ImageView) findViewById(R.id.layer_1);
        this.layerViews[2] = (ImageView) findViewById(R.id.layer_2);
        this.layerViews[3] = (ImageView) findViewById(R.id.layer_3);
        this.layerViews[4] = (ImageView) findViewById(R.id.layer_4);
        this.layerViews[5] = (ImageView) findViewById(R.id.layer_5);
        this.layerViews[6] = (ImageView) findViewById(R.id.layer_6);
        this.layerViews[7] = (ImageView) findViewById(R.id.layer_7);
        // All eight views start disabled and unfocusable. A disabled view's touch listener is not
        // called, so only a view enabled by selectLayer can be moved by onTouch.
        for (ImageView imageView : this.layerViews) {
            imageView.setOnTouchListener(this);
            imageView.setEnabled(false);
            imageView.setFocusable(false);
        }
        bindButtons();
        bindGridDrag();
        bindGridItemClick();

        if (this.wallpaper != null) {
            // Saving then writes under the existing wallpaper's name instead of starting from an
            // empty folder name.
            outputPath = wallpaper.getId();
            loadWallpaperLayers();
        }
    }

    private void loadWallpaperLayers() {
        // The stored list names one file per layer under files/LWPData/<folder>. Item i fills
        // layerViews[i], and the grid cards it produces raise layerCount through the hierarchy
        // listener.
        GalleryResponse2 layerObject = (GalleryResponse2) LwpStorage.loadObject(this, this.wallpaper.getFolder() + "/" + this.wallpaper.getDataFileName());
        int i = 0;
        for (WallpaperItem wallpaperItem : layerObject.getItems()) {
            Uri uriFromFile = Uri.fromFile(new File(getFilesDir() + "/LWPData/" + this.wallpaper.getFolder() + "/" + wallpaperItem.getFileName()));
            this.layerList.add(new Layer(i == 0 ? "Background" : "Layer-" + i, uriFromFile));
            this.selectedUri = uriFromFile;
            setLayerImage(uriFromFile, i);
            i++;
        }
        this.layerAdapter.notifyDataSetChanged();
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // On API 19 and later, the picker is limited to JPEG and PNG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        }
        // Request code 1 is the one onActivityResult accepts.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), 1);
    }

    // Renders each layer on its own into the cache, background as JPEG and the rest as PNG, then previews them.
    private void previewWallpaper() {
        // File names count down from the background. For example, with three layers, i=0 writes
        // 2.jpg, i=1 writes 1.png and i=2 writes 0.png, while fileNames stays in background-first
        // order.
        String[] fileNames = new String[this.layerCount];
        for (int i = 0; i < this.layerCount; i++) {
            for (int j = 0; j < this.layerCount; j++) {
                if (i != j) {
                    // GONE also excludes the hidden views from the capture, so each bitmap holds
                    // one layer.
                    this.layerViews[j].setVisibility(View.GONE);
                } else {
                    this.layerViews[j].setVisibility(View.VISIBLE);
                }
            }
            Bitmap bitmap = captureView(this.previewContainer);
            Bitmap.CompressFormat format = i == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            saveBitmapFile(bitmap, "" + ((this.layerCount - i) - 1), format);
            fileNames[i] = ((this.layerCount - i) - 1) + (format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png");
        }
        // captureView left the container transparent.
        this.previewContainer.setBackgroundColor(Color.BLACK);
        // Restores every layer's view after the single-layer captures.
        for (int i = 0; i < this.layerCount; i++) {
            this.layerViews[i].setVisibility(View.VISIBLE);
        }
        applyWallpaperFiles(fileNames);
    }

    private void saveWallpaper() {
        // Same per-layer capture as previewWallpaper, but each file goes through saveBitmapPath
        // and is recorded as a WallpaperItem.
        String[] fileNames = new String[this.layerCount];
        ArrayList<WallpaperItem> layerItems = new ArrayList<>();
        for (int i = 0; i < this.layerCount; i++) {
            for (int j = 0; j < this.layerCount; j++) {
                if (i != j) {
                    this.layerViews[j].setVisibility(View.GONE);
                } else {
                    this.layerViews[j].setVisibility(View.VISIBLE);
                }
            }
            Bitmap bitmap = captureView(this.previewContainer);
            Bitmap.CompressFormat format = i == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            // The returned path replaces outputPath, so later layers and the thumbnail are written
            // with that same value.
            this.outputPath = saveBitmapPath(bitmap, "" + ((this.layerCount - i) - 1), format, this.outputPath);
            fileNames[i] = ((this.layerCount - i) - 1) + (format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png");
            WallpaperItem wallpaperItem = new WallpaperItem(fileNames[i], "", "", "");
            layerItems.add(wallpaperItem);
        }
        this.previewContainer.setBackgroundColor(Color.BLACK);
        for (int i = 0; i < this.layerCount; i++) {
            this.layerViews[i].setVisibility(View.VISIBLE);
        }
        // The thumbnail is captured with all layers visible over the black background.
        this.outputPath = saveBitmapPath(captureView(this.previewContainer), "thumb", Bitmap.CompressFormat.JPEG, this.outputPath);
        Wallpaper wallpaper = new Wallpaper(this.outputPath, "Default", null, 1, 0, null, 1, "Alex", 0, this.outputPath, "0", "", 0, 0, 0, "");
        GalleryResponse2 galleryResponse2 = new GalleryResponse2(layerItems);
        // The wallpaper is stored under its id, and its layer list is written to
        // folder/dataFileName, the path loadWallpaperLayers reads back.
        WallpaperStore.wallpapers.put(wallpaper.getId(), wallpaper);
        WallpaperStore.save(this);

        LwpStorage.saveObject(this, galleryResponse2, wallpaper.getFolder() + "/" + wallpaper.getDataFileName());
    }

    /**
     * Restyles the old card to white with black text and the new card to purple with white text,
     * and moves the enabled state between their image views. When position equals selectedLayer,
     * only the assignment runs.
     */
    private void selectLayer(View view, int position) {
        if (position != selectedLayer) {
            View childAt = this.layersGrid.getChildAt(selectedLayer);
            if (childAt != null) {
                TextView textView = childAt.findViewById(R.id.layer_card_text);
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextColor(Color.BLACK);
            }
            TextView selectedText = view.findViewById(R.id.layer_card_text);
            selectedText.setBackgroundColor(getResources().getColor(R.color.purple_light));
            selectedText.setTextColor(Color.WHITE);
            this.layerViews[position].setEnabled(true);
            this.layerViews[position].setFocusable(true);
            this.layerViews[selectedLayer].setEnabled(false);
            this.layerViews[selectedLayer].setFocusable(false);
        }
        selectedLayer = position;
    }

    private void applyWallpaperFiles(String[] fileNames) {
        // Points the alternate texture set at the cached layer files, turns it on, saves the
        // settings and then opens the chooser.
        TextureSet textureSet = new TextureSet();
        textureSet.setFolder("cache");
        textureSet.setCount(this.layerCount);
        textureSet.setFileNames(fileNames);
        AppSettings.useAlternateSet = true;
        AppSettings.alternateTextureSet = textureSet;
        AppSettings.save();
        launchWallpaperChooser();
    }

    public static Bitmap captureView(View view) {
        // A transparent background lets the PNG layers keep their alpha; callers set black again
        // afterwards. createBitmap throws if the view has zero width or height.
        view.setBackgroundColor(Color.TRANSPARENT);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onLayerDeleteListner(View view) {
        if (view == null) {
            return;
        }
        // The delete control sits two levels inside the card, whose tag holds the view holder.
        Layer layer = ((LayerAdapter.LayerViewHolder) ((CardView) view.getParent().getParent()).getTag()).layer;
        int index = this.layerList.indexOf(layer);
        this.layerViews[index].setImageDrawable(null);
        this.layerList.remove(index);
        // The layers above move down one, so view i again shows list position i. The grid keeps
        // the removed card for reuse without a removal event, so the count follows the list here.
        refreshLayerImages(this.layerList);
        // Clears the top view, which the shift left unused. For example, deleting B from [A,B,C]
        // clears view 1, the list becomes [A,C], views 0 and 1 are redrawn with A and C, view 2 is
        // cleared, and the count becomes 2.
        this.layerViews[this.layerList.size()].setImageDrawable(null);
        this.layerCount = this.layerList.size();
        this.layerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            this.dragOffsetX = view.getX() - motionEvent.getRawX();
            this.dragOffsetY = view.getY() - motionEvent.getRawY();
        } else if (actionMasked != MotionEvent.ACTION_MOVE) {
            return false;
        } else {
            // A zero duration places the view at once, following the finger.
            view.animate().x(motionEvent.getRawX() + this.dragOffsetX).y(motionEvent.getRawY() + this.dragOffsetY).setDuration(0L).start();
        }
        return true;
    }

    public void launchWallpaperChooser() {
        try {
            // Preselects ThreeDWallpaperService. If starting this throws, the generic live
            // wallpaper chooser is tried, and if that also throws, a toast tells the user to set
            // it by hand.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, ThreeDWallpaperService.class));
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            try {
                Log.e("alexm", "moved to chooser fragment" + e.toString());
                Intent intent = new Intent();
                Toast toast = Toast.makeText(this, "Choose Live wallpaper-3d parallax...\n in the list to start the Live Wallpaper.", Toast.LENGTH_SHORT);
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivityForResult(intent, 2);
                toast.show();
            } catch (Exception ex) {
                Toast.makeText(this, "Please go to your system settings or long press on your homescreen to set Live Wallpaper", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String saveBitmapPath(Bitmap bitmap, String fileName, Bitmap.CompressFormat compressFormat, String folderName) {
        // Returns the path that LwpStorage reports, which callers keep as outputPath.
        return LwpStorage.saveBitmap(this, bitmap, fileName, compressFormat, folderName);
    }

    public void saveBitmapFile(Bitmap bitmap, String fileName, Bitmap.CompressFormat compressFormat) {
        LwpStorage.saveCacheBitmap(this, bitmap, fileName, compressFormat);
    }

    private void setLayerImage(Uri uri, int i) {
        this.layerViews[i].setImageURI(uri);
    }

    private void refreshLayerImages(ArrayList<Layer> layers) {
        // Only views below the list size are reset; higher views keep their current image.
        for (int i = 0; i < layers.size(); i++) {
            this.layerViews[i].setImageURI(layers.get(i).getUri());
        }
    }
}
