/*
 * Holds an image reference string plus a list of integer sizes, and carries it through JSON via
 * Gson and across Android parcels. The JSON constructor parses into a temporary instance and
 * copies its fields. The parcel constructor reads fields in the same order that writeToParcel
 * writes them.
 */
package com.welsavel.sdk.promos.promo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A small object representing an image.
 */
public class RetailerInventoryImage implements Parcelable
{

   public static final String RetailerInventoryImage = RetailerInventoryImage.class.getSimpleName();
   public static final Parcelable.Creator<RetailerInventoryImage> CREATOR = new Parcelable.Creator<RetailerInventoryImage>() {
      @Override
      public RetailerInventoryImage createFromParcel(Parcel in) {
         return new RetailerInventoryImage(in);
      }

      @Override
      public RetailerInventoryImage[] newArray(int size) {
         return new RetailerInventoryImage[size];
      }
   };
   private String img;
   private List<Integer> size = new ArrayList<Integer>();

   /**
    * The copy takes the source's list reference, so both objects share one size list and changes
    * through either are seen by both.
    */
   public RetailerInventoryImage(RetailerInventoryImage copy)
   {
      img = copy.getImg();
      size = copy.getSize();
   }

   public RetailerInventoryImage(String json)
   {
      // Gson builds a temporary instance from the JSON, which the copy constructor then unpacks
      // into this object.
      this(new Gson().fromJson(json, RetailerInventoryImage.class));
   }

   @Override
   public boolean equals(Object o)
   {
      if(this == o)
      {
         return true;
      }
      if(o == null || getClass() != o.getClass())
      {
         return false;
      }

      RetailerInventoryImage that = (RetailerInventoryImage) o;

      // Both fields are compared null-safely: two nulls count as equal, and a null on only one
      // side makes the objects unequal.
      if(img != null ? !img.equals(that.img) : that.img != null)
      {
         return false;
      }
      if(size != null ? !size.equals(that.size) : that.size != null)
      {
         return false;
      }

      return true;
   }
   /**
    * Reads img and then size, matching the write order in writeToParcel; changing either side
    * alone breaks unparcelling.
    */
   protected RetailerInventoryImage(Parcel in) {
      img = in.readString();
      size = new ArrayList<Integer>();
      in.readList(size,List.class.getClassLoader());
   }
   public String getImg()
   {
      return img;
   }

   public List<Integer> getSize()
   {
      return size;
   }

   @Override
   public int hashCode()
   {
      // Combines the same two fields that equals compares, so equal objects hash alike; with both
      // fields null the result is 31*0+0 = 0.
      int result = img != null ? img.hashCode() : 0;
      result = 31 * result + (size != null ? size.hashCode() : 0);
      return result;
   }

   public RetailerInventoryImage()
   {
   }

   public RetailerInventoryImage(String img, List<Integer> size)
   {
      this.img = img;
      this.size = size;
   }

   public String toJson()
   {
      return new Gson().toJson(this);
   }

   @Override
   public String toString()
   {
      return toJson();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {

      dest.writeString(this.img);
      dest.writeList(this.size);
   }


}
