/*
 * Turns filter categories and their values into an expandable list. Each group is a filter
 * category and each child is a value the user can pick. Picks are kept as FilterRule entries keyed
 * by a (group position, child position) pair. getChildView binds each option row and first
 * restores values that were already selected, through autoSelectExistingFilters. Its click
 * listeners then keep three shared collections in step: the new-selection map, the caller's
 * existing-selection map (changed in place), and checkedItems, which sets each control's checked
 * state when a row is redrawn. The "price" group uses radio buttons, so it keeps one pick; every
 * other group uses checkboxes and allows many picks.
 */
package com.welsavel.truereligion.products.search.filter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welsavel.sdk.catalog.search.SearchFilters;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RefineOptionsExpandableListAdapter extends BaseExpandableListAdapter {

  private final RefineOptionsView refineOptionsView;

  /**
   * The listener may be null, since the constructor sets it to null, and every call site checks
   * for null before notifying it.
   */
  public void setCheckboxChangedlistener(
      CheckboxChangedListener checkboxChangedlistener) {
    this.checkboxChangedlistener = checkboxChangedlistener;
  }

  /**
   * Caches a row's views in the row's tag so recycled rows skip findViewById; each row holds both
   * a checkbox and a radio, and only one is shown.
   */
  class ChildHolder {
    TextView value;
    CheckBox checkBox;
    RadioButton radio;
  }

  class GroupHolder {
    TextView headerDisplayName;
    ImageView ic_arrow_up;
    ImageView ic_arrow_down;
  }

  /**
   * Called with true when a pick is added or when a bind finds checked items; called with false
   * only when unchecking a checkbox leaves checkedItems empty.
   */
  public interface CheckboxChangedListener {
    void onCheckboxChecked(boolean isChecked);
  }

  /**
   * Picks made or restored in this adapter, keyed by (group position, child position). The keys
   * only stay meaningful while the header and child lists keep their order.
   */
  protected LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> mapTagToSelectedFIlters;
  /**
   * Caller-supplied map that the click handlers change in place. autoSelectExistingFilters reads
   * it and matches entries by rule type and value, not by tag.
   */
  protected LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> existingMapTagToSelectedFilters;
  private static final String REFINEMENT = "refinement";
  /**
   * Holds the tags whose control should show as checked. Bindings read this set rather than the
   * recycled view's old state, so reused rows show the right state.
   */
  protected final Set<Pair<Long, Long>> checkedItems = new HashSet<>();
  private CheckboxChangedListener checkboxChangedlistener;

  private final Activity activity;

  protected List<FilterRuleHeader> headers;
  /**
   * Must hold an entry for every header, because the lookups below call methods directly on the
   * returned list.
   */
  protected LinkedHashMap<FilterRuleHeader, ArrayList<FilterRuleChild>> mapHeaderToChildren;

  public RefineOptionsExpandableListAdapter(RefineOptionsView refineOptionsView,
      Activity activity,
      List<FilterRuleHeader> headers,
      LinkedHashMap<FilterRuleHeader, ArrayList<FilterRuleChild>> mapHeaderToChildren,
      LinkedHashMap<Pair<Long, Long>, SearchFilters.FilterRule> existingMapTagToSelectedFilters) {
    this.refineOptionsView = refineOptionsView;
    this.activity = activity;
    this.mapHeaderToChildren = mapHeaderToChildren;
    this.headers = headers;
    this.existingMapTagToSelectedFilters = existingMapTagToSelectedFilters;
    this.mapTagToSelectedFIlters = new LinkedHashMap<>();
    this.checkboxChangedlistener = null;
  }

  /**
   * Returns a new FilterRuleChild that copies only the value, so changing it leaves the adapter's
   * data as it was.
   */
  @Override
  public Object getChild(int groupPosition, int childPosititon) {
    FilterRuleChild child = new FilterRuleChild();
    child.setValue(mapHeaderToChildren.get(headers.get(groupPosition)).get(childPosititon).getValue());
    return child;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return mapHeaderToChildren.get(headers.get(groupPosition)).size();

  }

  @Override
  public Object getGroup(int groupPosition) {
    return headers.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return headers.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  @Override
  public void onGroupExpanded(int groupPosition) {
    super.onGroupExpanded(groupPosition);
  }

  /**
   * The group's display name serves as the FilterRule type; the child position is not used.
   */
  public Object getSelectedType(int groupPosition, int childPosititon) {
    return headers.get(groupPosition).getDisplayName();
  }

  public Object getSelectedValue(int groupPosition, int childPosititon) {
    return mapHeaderToChildren.get(headers.get(groupPosition)).get(childPosititon).getValue();
  }

  /**
   * Returns the list held in the map itself; clearSelection relies on this to reset the selected
   * flag of each child.
   */
  public ArrayList<FilterRuleChild> getSelectedValues(int groupPosition) {
    return mapHeaderToChildren.get(headers.get(groupPosition));
  }

  @Override
  public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {

    // Packs the row's identity into a tag. For example, group 2, child 5 gives (2L, 5L); the click
    // handlers cast both parts back to int to look up the type and value.
    final Pair<Long, Long> tag = new Pair<>(getGroupId(groupPosition), getChildId(groupPosition, childPosition));
    ChildHolder childHolder;
    // Inflates and wires a new row only when there is no recycled view, and tints both controls
    // once at that point.
    if (convertView == null) {
      LayoutInflater inflater =
          ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE));
      convertView = inflater.inflate(R.layout.filter_rule_expandable_item, null);

      childHolder = new ChildHolder();
      childHolder.value = (TextView) convertView
          .findViewById(R.id.value);
      childHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
      childHolder.radio = (RadioButton) convertView.findViewById(R.id.radio);
      Utility.setCheckBoxColor(childHolder.checkBox, activity.getResources().getColor(R.color.button_background_color_active), activity.getResources()
          .getColor(R.color.button_background_color));
      Utility.setCheckBoxColor(childHolder.radio, activity.getResources().getColor(R.color.button_background_color_active), activity
          .getResources().getColor(R.color.button_background_color));


      convertView.setTag(childHolder);
    } else {
      childHolder = (ChildHolder) convertView.getTag();
    }
    FilterRuleChild childSelected = mapHeaderToChildren.get(headers.get(groupPosition)).get(childPosition);
    childHolder.value.setText(String.valueOf(childSelected.getDisplayValue()));

    // Check existing filter selections
    autoSelectExistingFilters(childSelected, tag);

    // Runs after autoSelectExistingFilters, so restored tags are already in checkedItems before
    // the checked state is set. The group name must be exactly "price" to get a radio button.
    if (((FilterRuleHeader)(getGroup(groupPosition))).getDisplayName().equals("price")) {
        childHolder.checkBox.setVisibility(View.GONE);
        childHolder.radio.setVisibility(View.VISIBLE);
        childHolder.radio.setTag(tag);
        childHolder.radio.setChecked(checkedItems.contains(tag));

    } else {
        childHolder.checkBox.setVisibility(View.VISIBLE);
        childHolder.radio.setVisibility(View.GONE);
        childHolder.checkBox.setTag(tag);
        childHolder.checkBox.setChecked(checkedItems.contains(tag));
    }


    // The listener is reattached on every bind and reads the tag from the clicked view, so a
    // recycled row acts on its current position. Checking adds a one-value rule to both maps and
    // to checkedItems. Unchecking removes the tag from all three and sends false only if nothing
    // at all stays checked, radio picks included.
    childHolder.checkBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final CheckBox option = (CheckBox) v;
        Pair<Long, Long> tag = (Pair<Long, Long>) v.getTag();
        if (option.isChecked()) {
          SearchFilters.FilterRule addRule = new SearchFilters.FilterRule();
          addRule.setType((String) getSelectedType((int) ((long) tag.first), (int) ((long) tag.second)));
          addRule.setValues(new String[]{(String) getSelectedValue((int) ((long) tag.first), (int) ((long) tag.second))});
          mapTagToSelectedFIlters.put(tag, addRule);
          existingMapTagToSelectedFilters.put(tag, addRule);
          checkedItems.add(tag);
          if(checkboxChangedlistener != null){
            checkboxChangedlistener.onCheckboxChecked(true);
          }
        } else {
          mapTagToSelectedFIlters.remove(tag);
          existingMapTagToSelectedFilters.remove(tag);
          checkedItems.remove(tag);
          if(checkboxChangedlistener != null
              && getCheckedItems().size() == 0){
            checkboxChangedlistener.onCheckboxChecked(false);
          }
        }
      }
    });

    // Acts only when the radio ends up checked. It drops every entry in the same group from both
    // maps and from checkedItems, then records the new pick.
    childHolder.radio.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RadioButton option = (RadioButton) v;
            Pair<Long, Long> tag = (Pair<Long, Long>) v.getTag();
            if (option.isChecked()) {
                SearchFilters.FilterRule addRule = new SearchFilters.FilterRule();
                addRule.setType((String) getSelectedType((int) ((long) tag.first), (int) ((long) tag.second)));
                addRule.setValues(new String[]{(String) getSelectedValue((int) ((long) tag.first), (int) ((long) tag.second))});
                // The keys are copied into a list first, because removing from the map while
                // iterating its own key set would throw ConcurrentModificationException.
                List<Pair<Long, Long>> radioTags = new ArrayList<>(mapTagToSelectedFIlters.keySet());
                Iterator<Pair<Long, Long>> mapIterator = radioTags.iterator();

                while (mapIterator.hasNext()) {
                    Pair<Long, Long> radioTag = mapIterator.next();
                    if (radioTag.first == tag.first) {
                        mapTagToSelectedFIlters.remove(radioTag);
                        existingMapTagToSelectedFilters.remove(radioTag);
                    }
                }

                mapTagToSelectedFIlters.put(tag, addRule);
                existingMapTagToSelectedFilters.put(tag, addRule);

                // Uses the iterator's own remove so the set can be changed while it is being
                // walked.
                Iterator<Pair<Long, Long>> listIterator = checkedItems.iterator();
                while (listIterator.hasNext()) {
                    Pair<Long, Long> radioTag = listIterator.next();
                    if (radioTag.first == tag.first) {
                        listIterator.remove();
                    }
                }

                checkedItems.add(tag);
                // Redraws the rows so the radio that was checked before in this group shows as
                // unchecked.
                notifyDataSetChanged();
                if (checkboxChangedlistener != null) {
                    checkboxChangedlistener.onCheckboxChecked(true);
                }
            }
        }

    });

    return convertView;
  }

  /**
   * Returns the live set rather than a copy; the checkbox handler uses its size to decide whether
   * to send false.
   */
  public Set<Pair<Long, Long>> getCheckedItems() {
    return checkedItems;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {

    GroupHolder groupHolder;
    if (convertView == null) {
      LayoutInflater inflater =
          ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE));
      convertView = inflater.inflate(R.layout.filter_rule_expandable_group, null);

      groupHolder = new GroupHolder();
      groupHolder.headerDisplayName = (TextView) convertView.findViewById(R.id.displayName);
      groupHolder.ic_arrow_up = (ImageView) convertView.findViewById(R.id.ic_arrow_up);
      groupHolder.ic_arrow_down = (ImageView) convertView.findViewById(R.id.ic_arrow_down);
      convertView.setTag(groupHolder);
    } else {
      groupHolder = (GroupHolder) convertView.getTag();
    }

    FilterRuleHeader header = (FilterRuleHeader) getGroup(groupPosition);
    String displayName = header.getDisplayName();
    // Removes every occurrence of "refinement" from the label, so "colorrefinement" shows as
    // "color".
    if (header.getDisplayName().contains(REFINEMENT)) {
      displayName = header.getDisplayName().replaceAll(REFINEMENT, "");
    }
    groupHolder.headerDisplayName.setText(displayName);

    // Shows no arrow for an empty group. Otherwise the up arrow marks an expanded group and the
    // down arrow a collapsed one.
    if (getChildrenCount(groupPosition) <= 0) {
      groupHolder.ic_arrow_up.setVisibility(View.GONE);
      groupHolder.ic_arrow_down.setVisibility(View.GONE);
    } else { // If number of children greater than 0.
      if (isExpanded) {
        groupHolder.ic_arrow_up.setVisibility(View.VISIBLE);
        groupHolder.ic_arrow_down.setVisibility(View.GONE);
      } else {
        groupHolder.ic_arrow_up.setVisibility(View.GONE);
        groupHolder.ic_arrow_down.setVisibility(View.VISIBLE);
      }
    }

    return convertView;
  }

  /**
   * Empties checkedItems and the new-selection map and clears the selected flag of each child, so
   * autoSelectExistingFilters stops restoring those picks on rebind.
   * existingMapTagToSelectedFilters is left as it is. The loop bound is the map's size, used as a
   * header index.
   */
  public void clearSelection() {
    checkedItems.clear();
    mapTagToSelectedFIlters.clear();
    for(int index = 0; index < mapHeaderToChildren.size(); index++){
      ArrayList<FilterRuleChild> children = getSelectedValues(index);
      for (FilterRuleChild child : children){
        child.setSelected(false);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Works only for children flagged as selected. For example, an existing rule of type "size" with
   * values {"M","L"}, bound against child "L" at (1,3) in the "size" group, stores a fresh rule
   * under (1,3) and marks it checked. Repeated binds only overwrite the same key and set entry.
   */
  private void autoSelectExistingFilters(FilterRuleChild childSelected, Pair<Long, Long> tag){
    if(childSelected.isSelected()){
      Set<Map.Entry<Pair<Long, Long>, SearchFilters.FilterRule>> existingSelectedFilterRules = existingMapTagToSelectedFilters.entrySet();
      Iterator<Map.Entry<Pair<Long, Long>, SearchFilters.FilterRule>> iterator = existingSelectedFilterRules.iterator();
      while (iterator.hasNext()){
        Map.Entry<Pair<Long, Long>, SearchFilters.FilterRule> existingEntry = iterator.next();
        if (TextUtils.equals(existingEntry.getValue().getType(), ((FilterRuleHeader)(getGroup((int)((long) tag.first)))).getDisplayName())){
          for(String existingEntryValue : existingEntry.getValue().getValues()){
            if(TextUtils.equals(existingEntryValue, childSelected.getValue())){
              SearchFilters.FilterRule addRule = new SearchFilters.FilterRule();
              addRule.setType((String) getSelectedType((int) ((long) tag.first), (int) ((long) tag.second)));
              addRule.setValues(new String[]{(String) getSelectedValue((int) ((long) tag.first), (int) ((long) tag.second))});
              mapTagToSelectedFIlters.put(tag, addRule);
              checkedItems.add(tag);
            }
          }
        }
      }
    }
    // Runs on every child bind, so the listener hears true again on each bind while anything is
    // checked.
    autoDisplayResetButton();
  }

  /**
   * Sends only true and never false, so it can show the reset control but not hide it.
   */
  public void autoDisplayResetButton(){
    if(checkboxChangedlistener != null
        && !getCheckedItems().isEmpty()){
      checkboxChangedlistener.onCheckboxChecked(true);
    }
  }
}
