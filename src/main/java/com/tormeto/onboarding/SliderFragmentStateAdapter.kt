/*
 * Pages ViewPager2 through the fragments passed to addFragment, in the order they were added. The
 * page count is the list size, and each position returns the stored instance. It also implements
 * the widget Adapter interface so it fits the activity's field type.
 */
package com.tormeto.onboarding

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class SliderFragmentStateAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle), Adapter {

    private val fragmentList : ArrayList<Fragment> = ArrayList()

    /**
     * Returns the added instance itself; a position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * Sends no change notification, which is why the activity adds every slide before it attaches
     * the adapter.
     */
    fun addFragment(fragment : Fragment){
        fragmentList.add(fragment)
    }


    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        TODO("Not yet implemented")
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        TODO("Not yet implemented")
    }

    override fun getCount(): Int {
        TODO("Not yet implemented")
    }

    override fun getItem(position: Int): Any {
        TODO("Not yet implemented")
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        TODO("Not yet implemented")
    }

    override fun getViewTypeCount(): Int {
        TODO("Not yet implemented")
    }

    override fun isEmpty(): Boolean {
        TODO("Not yet implemented")
    }

}
