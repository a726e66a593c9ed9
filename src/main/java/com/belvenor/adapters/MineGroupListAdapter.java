/*
 * Renders groups as rows with an avatar, title, admin nickname, up to five tag labels and a marker
 * shown when the signed-in user is the group's admin. The current user's id is read once in the
 * constructor from the User serialized under "USER" in Sp. It is compared with each group's admin
 * id while binding. setGroups swaps the backing list, and rows reflect the new list on their next
 * bind.
 */
package com.belvenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenor.beans.Group;
import com.belvenor.beans.User;
import com.belvenor.belvenor.R;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.Sp;

import java.util.ArrayList;
import java.util.List;

public class MineGroupListAdapter extends BaseAdapter {

    private List<Group> groups;
    private LayoutInflater inflater;
    /**
     * Current user's id, compared against each group's admin id to decide whether the marker
     * shows.
     */
    private String id;

    @Override
    public int getCount() {
        return groups.size();
    }
    public MineGroupListAdapter(List<Group> groups, Context context) {
        super();
        this.groups = groups;
        // Starts empty and is replaced only when a stored User is found.
        id="";
        inflater = LayoutInflater.from(context);
        User user = (User) Sp.getInstance().getSerializable("USER");
        if(user!=null){
            id = user.getId();
        }

    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.min_group_listview_item, null);
            holder.head = (ImageView) convertView.findViewById(R.id.mine_icon_head);
            holder.title = (TextView) convertView.findViewById(R.id.mine_group_title);
            holder.chargeHandName = (TextView) convertView.findViewById(R.id.mine_group_zuzhang);
            holder.labels.add((TextView) convertView.findViewById(R.id.mine_group_label_1));
            holder.labels.add((TextView) convertView.findViewById(R.id.mine_group_label_2));
            holder.labels.add((TextView) convertView.findViewById(R.id.mine_group_label_3));
            holder.labels.add((TextView) convertView.findViewById(R.id.mine_group_label_4));
            holder.labels.add((TextView) convertView.findViewById(R.id.mine_group_label_5));
            holder.icon_zhang = (ImageView) convertView.findViewById(R.id.icon_zhang);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All labels are hidden first so a reused row drops the previous group's tags; then each
        // tag fills the label at its index, which expects at most five tags, one per label.
        for (int i = 0; i < holder.labels.size(); i++) {
            holder.labels.get(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < groups.get(position).getTags().size(); i++) {
            holder.labels.get(i).setText(groups.get(position).getTags().get(i));
            holder.labels.get(i).setVisibility(View.VISIBLE);
        }

        // getAdmin_user() must be non-null. The marker is reset to INVISIBLE first and shown only
        // when the admin id equals the current user's id.
        String adminId = groups.get(position).getAdmin_user().getId();
        holder.icon_zhang.setVisibility(View.INVISIBLE);
        if(adminId!=null&&adminId.equals(id)){
            holder.icon_zhang.setVisibility(View.VISIBLE);
        }
        // The placeholder is set as the background, so it sits behind any avatar loaded into the
        // image and is what shows when the group has no avatar URL.
        holder.head.setBackgroundResource(R.drawable.btn_register_head);
        holder.title.setText(groups.get(position).getTitle());
        String nickName = groups.get(position).getAdmin_user().getNickname();
        // Falls back to a fixed name when the admin has no nickname.
        if (nickName != null) {
            holder.chargeHandName.setText(nickName);
        } else {
            holder.chargeHandName.setText("闻题鸟");
        }
        String imagepathString = groups.get(position).getAvatar_url();
        if (imagepathString != null && !imagepathString.equals("")) {
            ImageLoaderUtil.getInstance().displayImage(imagepathString,
                    holder.head, ImageLoaderUtil.getDisplayImageOptions());
        }

        return convertView;
    }

    /**
     * labels is filled once per inflated view, in layout order, so index i maps to the i-th tag
     * slot.
     */
    private class ViewHolder {
        private ImageView head;
        private TextView title;
        private TextView chargeHandName;
        private ImageView icon_zhang;
        private List<TextView> labels = new ArrayList<TextView>();
    }
}
