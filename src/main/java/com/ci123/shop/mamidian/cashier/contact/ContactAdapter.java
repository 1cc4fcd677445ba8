/*
 * RecyclerView adapter that renders SimpleContact rows as checkboxes, with a letter header shown
 * only on the first row of each index group. The adapter is itself every checkbox's listener. It
 * reads the row position from the view tag and forwards it to the registered
 * OnItemCheckChangedListener. The list is held by reference, so changes the caller makes to it
 * appear after a notify call.
 */
package com.ci123.shop.mamidian.cashier.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.shop.mamidian.cashier.R;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> implements CompoundButton.OnCheckedChangeListener {

  private List<SimpleContact> contacts;
  private int layoutId;
  private OnItemCheckChangedListener mItemCheckChangedListener;

  public void setItemCheckChangeListener(
      OnItemCheckChangedListener mItemCheckChangedListener) {
    this.mItemCheckChangedListener = mItemCheckChangedListener;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    if (mItemCheckChangedListener != null) {
      // The tag is the Integer position set in onBindViewHolder, so the cast depends on that
      // binding having run.
      mItemCheckChangedListener.onItemCheckChanged((Integer) compoundButton.getTag(), isChecked);
    }
  }

  class ContactViewHolder extends RecyclerView.ViewHolder {
    public TextView tvIndex;
    public AppCompatCheckBox tvName;

    public ContactViewHolder(View itemView) {
      super(itemView);
      tvIndex = (TextView) itemView.findViewById(R.id.tv_index);
      tvName = (AppCompatCheckBox) itemView.findViewById(R.id.tv_name);
    }
  }

  public ContactAdapter(List<SimpleContact> contacts, int layoutId) {
    this.contacts = contacts;
    this.layoutId = layoutId;
  }

  @Override
  public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
    ContactViewHolder holder = new ContactViewHolder(view);
    return holder;
  }

  @Override
  public void onBindViewHolder(ContactViewHolder holder, int position) {
    // The listener and tag are set before setChecked. Any callback fired by setChecked on a
    // recycled view then reports the new position with the value the model already holds.
    holder.tvName.setOnCheckedChangeListener(this);
    holder.tvName.setTag(position);
    SimpleContact contact = contacts.get(position);
    holder.tvName.setChecked(contact.isChosen());
    // A header shows on row 0 or when the index differs from the previous row's. For example,
    // indices A, A, B put headers on rows 0 and 2. This needs the list sorted so that equal
    // indices are adjacent, and getIndex must not return null.
    if (position == 0 || !contacts.get(position - 1).getIndex().equals(contact.getIndex())) {
      holder.tvIndex.setVisibility(View.VISIBLE);
      holder.tvIndex.setText(contact.getIndex());
    } else {
      holder.tvIndex.setVisibility(View.GONE);
    }
    holder.tvName.setText(contact.getName());
  }

  @Override
  public int getItemCount() {
    return contacts.size();
  }

  public interface OnItemCheckChangedListener {

    void onItemCheckChanged(int position, boolean isChecked);
  }
}
