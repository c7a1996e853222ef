/*
 * Wraps the inflated main screen layout, keeping a DrawerLayout, a ViewPager2, two RecyclerViews,
 * a ScrollView and four BadgeItemView items, plus plain views, image and text views, in final
 * fields that are each resolved once by id when the binding is built.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.zdfutures.www.R;
import com.zdfutures.www.view.BadgeItemView;

/** Main screen (R.layout.A): quote pager, contract drawer (U2) and menu drawer (e3). Menu items carry the ids MainActivity.onClick compares. */
public final class ActivityMainBinding {
    private final View root;
    public final DrawerLayout P2;
    public final TextView S2;
    public final FrameLayout d3;
    public final View j3;
    public final TextView i3;
    public final ImageView c3;
    public final TextView a3;
    public final TextView f3;
    public final LinearLayout m3;
    public final TextView h3;
    public final ViewPager2 k3;
    public final LinearLayout U2;
    public final RecyclerView V2;
    public final RecyclerView T2;
    public final ScrollView e3;
    public final TextView X2;
    public final BadgeItemView O2;
    public final BadgeItemView b3;
    public final BadgeItemView Y2;
    public final BadgeItemView l3;
    public final TextView L2;
    public final TextView M2;
    public final TextView R2;
    public final TextView W2;
    public final TextView Q2;
    public final TextView K2;
    public final TextView g3;
    public final TextView Z2;
    public final TextView N2;

    /**
     * Several fields are read from ids whose names differ from the field names, so the id in each
     * lookup, not the field name, decides which view a field holds. Each lookup is generic, so a
     * view of the wrong type under an id throws ClassCastException here, and an id absent from the
     * layout leaves that field null.
     */
    private ActivityMainBinding(View root) {
        this.root = root;
        P2 = root.findViewById(R.id.P2);
        S2 = root.findViewById(R.id.z4);
        d3 = root.findViewById(R.id.B6);
        j3 = root.findViewById(R.id.j3);
        i3 = root.findViewById(R.id.i3);
        c3 = root.findViewById(R.id.t6);
        a3 = root.findViewById(R.id.w5);
        f3 = root.findViewById(R.id.O6);
        m3 = root.findViewById(R.id.m3);
        h3 = root.findViewById(R.id.h3);
        k3 = root.findViewById(R.id.k3);
        U2 = root.findViewById(R.id.U2);
        V2 = root.findViewById(R.id.V2);
        T2 = root.findViewById(R.id.T2);
        e3 = root.findViewById(R.id.e3);
        X2 = root.findViewById(R.id.Z4);
        O2 = root.findViewById(R.id.r1);
        b3 = root.findViewById(R.id.X5);
        Y2 = root.findViewById(R.id.h5);
        l3 = root.findViewById(R.id.P8);
        L2 = root.findViewById(R.id.i);
        M2 = root.findViewById(R.id.p);
        R2 = root.findViewById(R.id.Z2);
        W2 = root.findViewById(R.id.L4);
        Q2 = root.findViewById(R.id.D2);
        K2 = root.findViewById(R.id.a);
        g3 = root.findViewById(R.id.b7);
        Z2 = root.findViewById(R.id.v5);
        N2 = root.findViewById(R.id.b1);
    }

    public View getRoot() {
        return root;
    }

    /**
     * With no parent, LayoutInflater ignores the layout root's own layout params, which matters if
     * the root is later placed into a container by hand.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation stays detached and the root is added to the parent afterwards only when attach is
     * true; in that case a null parent throws NullPointerException.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.A, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Wraps an already inflated view without checking which layout it came from, so any missing id
     * shows up as a null field.
     */
    public static ActivityMainBinding bind(View root) {
        return new ActivityMainBinding(root);
    }
}
