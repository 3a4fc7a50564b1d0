/*
 * Binds a list of CustomCellFormData items to list rows, one layout per item, choosing what to
 * fill in and which listeners to attach from the item's type. Input rows copy typed text back into
 * their item. Switches and buttons report to callbacks stored on the item. Swipe rows expose a
 * delete button that passes the row position to the item's delete listener. Because getView builds
 * every row anew, two fields remember which input last had focus so that focus can be put back on
 * the matching input when its row is rebuilt.
 */
package gartanor.com.noteolvides.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.util.Util;

public class ListViewAdapter extends ArrayAdapter<CustomCellFormData> {
    /**
     * Id of the view that last gained focus; 0 means no input has been focused yet. Only
     * R.id.input is ever stored here.
     */
    private int lastFocusEditTextId = 0;
    /**
     * Tag of that focused input. Every input row shares the same view id, so the tag is what tells
     * which row's input had focus.
     */
    private String lastFocusEditTextTag = "";

    private Context context;
    /**
     * The same list handed to the superclass; getView reads items from it, and the switch callback
     * writes checked state back into it.
     */
    private ArrayList<CustomCellFormData> list;

    public ListViewAdapter(@NonNull Context context, int resource, @NonNull final ArrayList<CustomCellFormData> list) {
        super(context, resource, list);
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is not reused. Each call inflates a new row from the item's own layout, so
        // rows of different types can use different layouts, and listeners from earlier calls are
        // never on the returned view.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final CustomCellFormData customCell = list.get(position);
        final View view = inflater.inflate(customCell.getLayout(), parent, false);
        // Navigable items show the navigation icon; other rows keep the layout's default
        // visibility for it.
        if(customCell.isNavigable()){
            view.findViewById(R.id.iconNavigation).setVisibility(View.VISIBLE);
        }
        switch (customCell.getType()){
            case iconTitle:
                // Clears any click listener on the row for items that are not navigable.
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((ImageView)view.findViewById(R.id.icon)).setImageResource(customCell.getIcon());
                final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe1);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.bottom_wrapper));
                // The delete panel is attached to the right edge, shown by a swipe to the left;
                // swiping to the right is turned off.
                swipeLayout.setLeftSwipeEnabled(false);
                swipeLayout.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete listener gets the position captured when this row was bound;
                        // the click does nothing if the item has no listener.
                        if(customCell.getEventDeleteItemListView() != null){
                            customCell.getEventDeleteItemListView().deleteItem(position);
                        }
                    }
                });
                break;
            case iconTitleDetail:
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((TextView)view.findViewById(R.id.txtSubtitle)).setText(customCell.getSubtitle());
                ((ImageView)view.findViewById(R.id.icon)).setImageResource(customCell.getIcon());
                final SwipeLayout swipeLayoutDetail = (SwipeLayout) view.findViewById(R.id.swipe1);
                swipeLayoutDetail.setShowMode(SwipeLayout.ShowMode.PullOut);
                swipeLayoutDetail.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.bottom_wrapper));
                swipeLayoutDetail.setLeftSwipeEnabled(false);
                swipeLayoutDetail.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(customCell.getEventDeleteItemListView() != null){
                            customCell.getEventDeleteItemListView().deleteItem(position);
                        }
                    }
                });
                break;
            case simple:
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((TextView)view.findViewById(R.id.txtSubtitle)).setText(customCell.getSubtitle());
                break;
            case headerList:
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                // The add button forwards to the item's header callback; it does nothing if none
                // is set.
                view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(customCell.getEventButtonAddHeaderList() != null){
                            customCell.getEventButtonAddHeaderList().btnEvent();
                        }
                    }
                });
                break;
            case titleBigHeader:
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                break;
            case titleInput:
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                // The first input row takes focus only while no input has ever been focused; after
                // that, the restore step at the end of getView decides focus.
                if(position == 0 && lastFocusEditTextId == 0){
                    view.findViewById(R.id.input).setFocusableInTouchMode(true);
                    view.findViewById(R.id.input).requestFocus();
                }
                // Records the tag of an input when it gains focus; inputs without a tag are not
                // recorded, and the recorded id is always R.id.input.
                view.findViewById(R.id.input).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && v.findViewById(R.id.input).getTag() != null) {
                            lastFocusEditTextTag = (String) v.findViewById(R.id.input).getTag();
                            lastFocusEditTextId = R.id.input;
                        }
                    }
                });
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((EditText)view.findViewById(R.id.input)).setHint(customCell.getPlaceholder());
                ((EditText)view.findViewById(R.id.input)).setText(customCell.getValue());
                ((EditText)view.findViewById(R.id.input)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Copies the whole current text into the item on every change, so the
                        // value survives when the row is rebuilt from the item.
                        customCell.setValue(((EditText)view.findViewById(R.id.input)).getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                break;
            case textArea:
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                // Same focus tracking as title inputs, but a text area never takes focus on first
                // display.
                view.findViewById(R.id.input).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && v.findViewById(R.id.input).getTag() != null) {
                            lastFocusEditTextTag = (String) v.findViewById(R.id.input).getTag();
                            lastFocusEditTextId = R.id.input;
                        }
                    }
                });
                ((EditText)view.findViewById(R.id.input)).setHint(customCell.getPlaceholder());
                ((EditText)view.findViewById(R.id.input)).setText(customCell.getValue());
                ((EditText)view.findViewById(R.id.input)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        customCell.setValue(((EditText)view.findViewById(R.id.input)).getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            case checkList:
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                // The tick shows the item's checked state; INVISIBLE keeps its space in the layout
                // so the row width does not shift.
                if(customCell.isChecked()){
                    view.findViewById(R.id.tick).setVisibility(View.VISIBLE);
                }
                else{
                    view.findViewById(R.id.tick).setVisibility(View.INVISIBLE);
                }
                break;
            case pill:
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((TextView)view.findViewById(R.id.txtSubtitle)).setText(customCell.getSubtitle());
                // Three image sources: the literal "pill_placeholder" uses the bundled
                // placeholder, any value containing "http" is loaded by ImageLoader, and any other
                // value is taken as a mipmap resource name and resolved through Util in this app's
                // package.
                if(customCell.getImageUrl().equals("pill_placeholder")){
                    ((ImageView)view.findViewById(R.id.icon)).setImageResource(R.mipmap.placeholder_pill);
                }
                else{
                    if(customCell.getImageUrl().contains("http")) {
                        ImageLoader.getInstance().displayImage(customCell.getImageUrl(), (ImageView) view.findViewById(R.id.icon));
                    }
                    else{
                        ((ImageView)view.findViewById(R.id.icon)).setImageResource(Util.getInstance().getResourceId(customCell.getImageUrl(), "mipmap", context.getPackageName()));
                    }
                }
                if(customCell.isChecked()){
                    view.findViewById(R.id.tick).setVisibility(View.VISIBLE);
                }
                else{
                    view.findViewById(R.id.tick).setVisibility(View.INVISIBLE);
                }
                final SwipeLayout swipeLayoutPills = (SwipeLayout) view.findViewById(R.id.swipe1);
                swipeLayoutPills.setShowMode(SwipeLayout.ShowMode.PullOut);
                swipeLayoutPills.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.bottom_wrapper));
                swipeLayoutPills.setLeftSwipeEnabled(false);
                swipeLayoutPills.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(customCell.getEventDeleteItemListView() != null){
                            customCell.getEventDeleteItemListView().deleteItem(position);
                        }
                    }
                });
                // Swipe, and with it the delete button, is enabled only for items marked
                // deletable.
                if(!customCell.isDeletable()){
                    swipeLayoutPills.setSwipeEnabled(false);
                }
                else{
                    swipeLayoutPills.setSwipeEnabled(true);
                }
                break;
            case checkBox:
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((Switch)view.findViewById(R.id.aSwitch)).setChecked(customCell.isChecked());
                ((Switch)view.findViewById(R.id.aSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if(customCell.getEventCheckboxChange() != null){
                            // The item's checked state in the list is updated only when a change
                            // callback exists; the callback receives the new state first.
                            customCell.getEventCheckboxChange().change(checked);
                            list.get(position).setChecked(checked);
                        }
                    }
                });
                break;
            case datePicker:
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((TextView)view.findViewById(R.id.txtSubtitle)).setText(customCell.getSubtitle());
                break;
            case valuePicker:
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((TextView)view.findViewById(R.id.txtSubtitle)).setText(customCell.getSubtitle());
                break;
            case buttonTitleDetail:
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((TextView)view.findViewById(R.id.txtSubtitle)).setText(customCell.getSubtitle());
                final ImageButton btn = (ImageButton)view.findViewById(R.id.btn);
                btn.setImageResource(customCell.getIcon());
                // The tag records the icon state: 0 for the circle, 1 for the green tick. Any
                // other icon leaves the tag unset.
                if(customCell.getIcon() == R.mipmap.circulo){
                    btn.setTag(0);
                }
                else if(customCell.getIcon() == R.mipmap.tick_verde){
                    btn.setTag(1);
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageButton btn = (ImageButton) view;
                        if(customCell.getEventButtonCheckPill() != null){
                            // Each click flips the tag and icon, then reports true when the new
                            // state is the tick. Example: tag 0 becomes tag 1 with the tick and
                            // btnEvent(true); a second click gives tag 0, the circle and
                            // btnEvent(false). Nothing changes when no callback is set.
                            if((int)btn.getTag() == 0){
                                btn.setTag(1);
                                btn.setImageResource(R.mipmap.tick_verde);
                            }
                            else if((int)btn.getTag() == 1){
                                btn.setTag(0);
                                btn.setImageResource(R.mipmap.circulo);
                            }
                            customCell.getEventButtonCheckPill().btnEvent((int)btn.getTag() == 1);
                        }
                    }
                });
                break;
            case surprise:
                if(!customCell.isNavigable()){
                    view.setOnClickListener(null);
                }
                // A description of exactly "Sorteo finalizado" marks a finished draw: the texts
                // and icon are faded, and a colour matrix with saturation 0 turns the icon grey.
                if(customCell.getDescription().equals("Sorteo finalizado")){
                    ((TextView)view.findViewById(R.id.txtTitle)).setAlpha(0.5f);
                    ((TextView)view.findViewById(R.id.txtSubtitle)).setAlpha(0.7f);
                    ((TextView)view.findViewById(R.id.txtDueDate)).setAlpha(0.7f);
                    ((ImageView)view.findViewById(R.id.icon)).setAlpha(0.7f);
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    ((ImageView)view.findViewById(R.id.icon)).setColorFilter(filter);
                }
                ((TextView)view.findViewById(R.id.txtTitle)).setText(customCell.getTitle());
                ((TextView)view.findViewById(R.id.txtSubtitle)).setText(customCell.getSubtitle());
                ((TextView)view.findViewById(R.id.txtDueDate)).setText(customCell.getDescription());
                // The remote image is requested only when the URL is non-empty; otherwise the
                // layout's icon is kept.
                if(!customCell.getImageUrl().equals("")){
                    ImageLoader.getInstance().displayImage(customCell.getImageUrl(), (ImageView)view.findViewById(R.id.icon));
                }
                break;
        }
        // Restores focus after a rebuild: once an input has been focused, a row whose input
        // carries the recorded tag asks for focus again. Example: the input tagged "x" had focus,
        // the list redraws, and the new row whose input is tagged "x" takes focus back.
        if(lastFocusEditTextId != 0 && view.findViewById(lastFocusEditTextId) != null && view.findViewById(lastFocusEditTextId).getTag().toString().equals(lastFocusEditTextTag)){
            view.findViewById(lastFocusEditTextId).setFocusableInTouchMode(true);
            view.findViewById(lastFocusEditTextId).requestFocus();
        }
        return view;
    }
}
