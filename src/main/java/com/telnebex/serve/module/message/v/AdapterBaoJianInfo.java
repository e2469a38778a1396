/*
 * Lists BaojianInfoType entries, each with an image, a name, two indicators that are shown or
 * hidden, and four counts. Tapping a row opens ActivityBaoJIanDetails, and tapping its edit icon
 * opens ActivityEditBaoJian. Both pass the item's id under the extra key "id".
 */
package com.telnebex.serve.module.message.v;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.R;
import com.telnebex.serve.module.message.entity.BaojianInfoType;

import java.util.List;

public class AdapterBaoJianInfo extends RecyclerView.Adapter<AdapterBaoJianInfo.Holder> {
    LayoutInflater inflater;
    Context context;
    List<BaojianInfoType> list;

    public AdapterBaoJianInfo(Context context, List<BaojianInfoType> list) {
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.list=list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_baojian_info, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BaojianInfoType baojianInfoType=list.get(position);
        // SimpleDraweeView loads the image from the URI string.
        holder.image.setImageURI(baojianInfoType.getImage());
        holder.typeName.setText(baojianInfoType.getTypeName());

        // INVISIBLE rather than GONE keeps the indicator's space in the layout, so rows line up
        // whether the flag is set or not.
        if(baojianInfoType.isChuang()){
            holder.isChuang.setVisibility(View.VISIBLE);
        }else{
            holder.isChuang.setVisibility(View.INVISIBLE);
        }
        if(baojianInfoType.isWei()){
            holder.isWei.setVisibility(View.VISIBLE);
        }else{
            holder.isWei.setVisibility(View.INVISIBLE);
        }
        // Three counts get the "间" suffix, so 5 shows as "5间".
        holder.totalNum.setText(baojianInfoType.getTotalNum()+"间");
        holder.yudingNum.setText(baojianInfoType.getYudingNum()+"间");
        holder.shiyongNum.setText(baojianInfoType.getShiyongNum()+"间");
        // The last count has no suffix. Concatenating "" still turns it into a String, so setText
        // shows the number instead of taking it as a resource id.
        holder.shengyuNum.setText(baojianInfoType.getShengyuNum()+"");

        // Both listeners are replaced on every bind and capture the final item, so a recycled row
        // opens the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,ActivityBaoJIanDetails.class);
                intent.putExtra("id",baojianInfoType.getId());
                context.startActivity(intent);
            }
        });
        holder. edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,ActivityEditBaoJian.class);
                intent.putExtra("id",baojianInfoType.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView typeName,totalNum,yudingNum,shiyongNum,shengyuNum,isChuang,isWei;
        ImageView edit;

        public Holder(View itemView) {
            super(itemView);
            edit=itemView.findViewById(R.id.edit);
            image = itemView.findViewById(R.id.image);
            typeName=itemView.findViewById(R.id.type_name);
            totalNum=itemView.findViewById(R.id.total_num);
            yudingNum=itemView.findViewById(R.id.yuding_num);
            shiyongNum=itemView.findViewById(R.id.shiyong_num);
            shengyuNum=itemView.findViewById(R.id.shengyu_num);
            isChuang=itemView.findViewById(R.id.is_chuang);
            isWei=itemView.findViewById(R.id.is_wei);

        }
    }
}
