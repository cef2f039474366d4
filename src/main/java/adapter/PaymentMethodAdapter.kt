/*
 * Shows an array of payment methods in a RecyclerView, with every row built in code.
 * onCreateViewHolder makes a padded row, MethodHolder puts an icon and a text column into it, and
 * onBindViewHolder copies one method into those views. A tap on a row goes to the listener set
 * through setOnItemClickListener, if one is set.
 */
package adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.payment.model.PaymentInfo.PaymentMethod
import app.ui.util.dpToPx
import app.ui.util.loadUrl

/**
 * The payment methods of a checkout, one row each: icon, title and description.
 */
class PaymentMethodAdapter(private val methods: Array<PaymentMethod>) :
    RecyclerView.Adapter<PaymentMethodAdapter.MethodHolder>() {
    /**
     * Stays null until set, and the safe call in onBindViewHolder then ignores taps.
     */
    private var listener: OnItemClickListener<PaymentMethod>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<PaymentMethod>) {
        this.listener = listener
    }

    class MethodHolder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val icon = ImageView(row.context)
        val title = TextView(row.context)
        val description = TextView(row.context)

        init {
            // The icon is fixed at 40 by 40 dp. The text column is added after it, so it sits to
            // the icon's right in the row's default horizontal orientation.
            row.addView(icon, LinearLayout.LayoutParams(40.dpToPx(), 40.dpToPx()))
            row.addView(LinearLayout(row.context).apply {
                orientation = LinearLayout.VERTICAL
                addView(title)
                addView(description)
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MethodHolder(
        LinearLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(16.dpToPx(), 8.dpToPx(), 16.dpToPx(), 8.dpToPx())
        })

    override fun onBindViewHolder(holder: MethodHolder, position: Int) {
        val method = methods[position]
        holder.title.text = method.title
        holder.description.text = method.description
        holder.icon.loadUrl(method.icon)
        // The click listener is replaced on every bind, so a recycled row reports the method and
        // position it was last bound to.
        holder.itemView.setOnClickListener { listener?.onItemClick(method, it, position) }
    }

    override fun getItemCount() = methods.size
}
