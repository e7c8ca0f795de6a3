/*
 * Spinner adapter that shows each string of the given array centred, in one colour and an optional
 * size, both in the closed spinner and in its drop-down list. Both view methods inflate the same
 * platform single-line layout, reuse a recycled row when one is passed in, and take the text from
 * the items array kept at construction.
 */
package me.ObroZa.ZiWei;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MySpinnerAdapter extends ArrayAdapter<String>{
	
	 public String[] items=new String[]{};
	 public Context context;
	 /**
	  * Zero or less keeps the layout's own text size; a positive value is passed to setTextSize,
	  * which reads it in scaled-pixel units.
	  */
	 public int g_iTextSize=0;
	 /**
	  * ARGB colour; the default is opaque black.
	  */
	 public int g_iColor=0xFF000000;
	 
	 public MySpinnerAdapter(Context context, int textViewResourceId,String[] objects) {
		super(context, textViewResourceId, objects);
	    this.items=objects;
	    this.context=context; 
	 }
	
	 @Override
	 public View getDropDownView(int position, View convertView, ViewGroup parent){
		 if(convertView==null){
             LayoutInflater inflater=LayoutInflater.from(context);
             convertView=inflater.inflate(android.R.layout.simple_spinner_item, parent,false);//引用XML文件
		 }
	     TextView tv=(TextView)convertView.findViewById(android.R.id.text1);//取得TextView并设定文字
	     tv.setText(items[position]);
	 
	     tv.setGravity(android.view.Gravity.CENTER);
	     tv.setTextColor(g_iColor);
	     if(g_iTextSize>0)
	    	 tv.setTextSize(g_iTextSize);
	     return convertView;
	 }
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 if(convertView==null){
             LayoutInflater inflater=LayoutInflater.from(context);
             convertView=inflater.inflate(android.R.layout.simple_spinner_item, parent,false);//引用XML文件
		 }
		 TextView tv=(TextView)convertView.findViewById(android.R.id.text1);//取得TextView并设定文字
	     tv.setText(items[position]);

	     tv.setGravity(android.view.Gravity.CENTER);
	   
	     tv.setTextColor(g_iColor);
	     if(g_iTextSize>0)
	    	 tv.setTextSize(g_iTextSize);
	     return convertView;
	}
}
