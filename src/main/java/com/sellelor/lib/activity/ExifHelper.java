/*
 * Copies EXIF metadata from one JPEG into another in place, using Sanselan to read and rewrite it.
 * copyExifData loads both files' EXIF as TIFF output sets through getSanselanOutputSet. It merges
 * each source directory into the target set through getOrCreateExifDirectory, then writes the
 * target with ExifRewriter into a temporary file that replaces the original.
 */
package com.sellelor.lib.activity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

class ExifHelper {
  /**
   * "Lossless" minimum byte overhead EXIF edit of JPEG image.
   */
  public boolean copyExifData(File fromFile, File toFile, List<TagInfo> excludeTags) {
    // Returns false when the byte orders differ or on a read or write error, with the stack trace
    // printed. The temporary file is the target path plus ".tmp".
    File newFile = null;
    OutputStream os = null;
    try {
      String newFilePath = toFile.getAbsolutePath() + ".tmp";
      // 73 is 'I', the Intel (little-endian) byte order
      TiffOutputSet srcOutputSet = getSanselanOutputSet(fromFile, 73);
      // The source's byte order is only the fallback when the target has no EXIF. So a mismatch
      // arises only when both files carry EXIF with different orders.
      TiffOutputSet outputSet = getSanselanOutputSet(toFile, srcOutputSet.byteOrder);
      if (srcOutputSet.byteOrder != outputSet.byteOrder) {
        return false;
      }
      // Makes sure the target has an EXIF directory even when the source has none.
      outputSet.getOrCreateExifDirectory();

      @SuppressWarnings("unchecked")
      List<TiffOutputDirectory> srcDirectories = srcOutputSet.getDirectories();
      for (int i = 0; i < srcDirectories.size(); ++i) {
        TiffOutputDirectory srcDirectory = srcDirectories.get(i);
        // A null here means adding the directory failed, so that directory's fields are skipped.
        TiffOutputDirectory directory = getOrCreateExifDirectory(outputSet, srcDirectory);
        if (directory != null) {
          @SuppressWarnings("unchecked")
          List<TiffOutputField> srcFields = srcDirectory.getFields();
          for (int k = 0; k < srcFields.size(); ++k) {
            TiffOutputField srcField = srcFields.get(k);
            // Excluded tags are removed from the target even if only the target had them. Other
            // fields replace any target field with the same tag.
            if (excludeTags != null && excludeTags.contains(srcField.tagInfo)) {
              directory.removeField(srcField.tagInfo);
            } else {
              directory.removeField(srcField.tagInfo);
              directory.add(srcField);
            }
          }
        }
      }

      newFile = new File(newFilePath);
      os = new BufferedOutputStream(new FileOutputStream(newFile));

      new ExifRewriter().updateExifMetadataLossless(toFile, os, outputSet);
      os.close();
      // The original is deleted before the rename; if deletion fails, the target keeps its old
      // content.
      if (toFile.delete()) {
        newFile.renameTo(toFile);
      }
      return true;
    } catch (ImageReadException e) {
      e.printStackTrace();
    } catch (ImageWriteException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Closes the stream on error paths and deletes any leftover temporary file. After a
      // successful rename the temporary path no longer exists, so nothing is deleted.
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
        }
      }
      if (newFile != null && newFile.exists()) {
        newFile.delete();
      }
    }
    return false;
  }

  /**
   * Returns the file's existing EXIF as an output set. A file without JPEG metadata or without
   * EXIF gets a new empty set, using the EXIF header's byte order when present and
   * defaultByteOrder otherwise.
   */
  private TiffOutputSet getSanselanOutputSet(File jpegImageFile, int defaultByteOrder) throws IOException, ImageReadException, ImageWriteException {
    TiffOutputSet outputSet = null;
    TiffImageMetadata exif = null;
    IImageMetadata metadata = Sanselan.getMetadata(jpegImageFile);
    JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
    if (null != jpegMetadata) {
      exif = jpegMetadata.getExif();
      if (null != exif) {
        outputSet = exif.getOutputSet();
      }
    }
    if (null == outputSet) {
      outputSet = new TiffOutputSet(exif != null ? exif.contents.header.byteOrder : defaultByteOrder);
    }
    return outputSet;
  }

  /**
   * Finds the target directory of the same type or adds a new one; returns null if adding throws
   * ImageWriteException.
   */
  private TiffOutputDirectory getOrCreateExifDirectory(TiffOutputSet outputSet, TiffOutputDirectory srcDirectory) {
    TiffOutputDirectory result = outputSet.findDirectory(srcDirectory.type);
    if (null == result) {
      result = new TiffOutputDirectory(srcDirectory.type);
      try {
        outputSet.addDirectory(result);
      } catch (ImageWriteException e) {
        result = null;
      }
    }
    return result;
  }
}
