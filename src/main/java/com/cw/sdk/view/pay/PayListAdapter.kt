/*
 * Feeds a RecyclerView with payment-method icons from a list of PayWayItem, one item_pay_list row
 * per entry. onBindViewHolder loads each icon with Glide and uses a bundled drawable, chosen from
 * the item id, as both the placeholder and the error image. Row clicks go to the listener set
 * through setOnItemClickListener. update swaps in a new list and redraws every row.
 */
package com.cw.sdk.view.pay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cw.sdk.R
import com.cw.sdk.pay.bean.PayWayItem

class PayListAdapter (val context: Context?,var list: List<PayWayItem>?) : RecyclerView.Adapter<PayListAdapter.PayListHolder>(){

    private var mListener: ItemClickListener?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayListHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pay_list, parent, false)
        return PayListHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are bound.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: PayListHolder, position: Int) {
        val model = list?.get(position)

        // Image loading is skipped when no context was given or the row layout lacks
        // image_pay_list, but the click handler is still attached.
        if (context != null && holder.imageView != null) {
            Glide.with(context)
                .load(model?.icon)
                .placeholder(getPlaceHolderView(model?.id))
                .error(getPlaceHolderView(model?.id))
                .into(holder.imageView!!)
        }
        // The position is captured at bind time; update calls notifyDataSetChanged, which rebinds
        // the rows so the index matches the new list.
        holder.itemView.setOnClickListener { 
            mListener?.onItemClick(holder.itemView,position)
        }
    }

    /**
     * Maps a pay-way id string to a local drawable, and several ids share one. For example, "6",
     * "9" and "58" all give pay_credit_cards, and "1" and "8" both give pay_google, while null or
     * any unlisted id falls back to icon_loading.
     */
    private fun getPlaceHolderView(payWayId:String?):Int{
        return when(payWayId){
            "1"->{
                R.drawable.pay_google
            }
            "51"->{
                R.drawable.pay_tmoney
            }
            "52"->{
                R.drawable.pay_teencash
            }
            "53"->{
                R.drawable.pay_cashbee
            }
            "54"->{
                R.drawable.pay_happy_voucher
            }
            "55"->{
                R.drawable.pay_book_gift_voucher
            }
            "56"->{
                R.drawable.pay_mint
            }
            "57"->{
                R.drawable.pay_culture_voucher
            }
            "6","9","58"->{
                R.drawable.pay_credit_cards
            }
            "10"->{
                R.drawable.pay_one_store
            }
            "5"->{
                R.drawable.pay_paypal
            }
            "59"->{
                R.drawable.pay_mobiamo
            }
            "3"->{
                R.drawable.pay_mol_normal
            }
            "8"->{
                R.drawable.pay_google
            }
            else->{
                R.drawable.icon_loading
            }
        }
    }

    inner class PayListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = itemView.findViewById(R.id.image_pay_list)
    }

    fun update(
        list: List<PayWayItem>)
    {
        this.list=list
        // There is no item-level diffing, so every visible row is rebound.
        notifyDataSetChanged()
    }

    interface ItemClickListener {
        fun onItemClick(view: View, index: Int)
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        mListener=listener
    }
}
