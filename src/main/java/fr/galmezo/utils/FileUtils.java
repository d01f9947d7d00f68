package fr.galmezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Classe utilitaire destinee a la manipulation des fichiers
 * 
 */
public class FileUtils {
	
	/**
	 * Genere un nom de fichier depuis un URL
	 * 
	 * @param url
	 *            String
	 * @return String
	 */
	public static synchronized String createFileNameFromURL(String url) {
		String finalUrl = "";

		try {
			if (url != null && url.length() > 0) {

				// A URL with no dot makes lastIndexOf return -1 and substring throw, so "" is
				// returned.
				finalUrl = url.substring(0, url.lastIndexOf('.'));
				// On encode le nom pour eviter les erreurs liees aux
				// caracteres speciaux
				finalUrl = SecurityUtils.encode(finalUrl, "MD5");

				// A trailing dot gives an empty extension, and nothing is appended.
				if (url.lastIndexOf('.') > 0 && url.lastIndexOf('.') < url.length()) {
					// on ajoute l'extension si besoin
					String ext = url.substring(url.lastIndexOf('.') + 1);
					if (ext != null && ext.length() > 0) {
						finalUrl = finalUrl + "." + ext;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return finalUrl;
	}

	/**
	 * Sauvegarde les donnees en parametre dans un fichier.
	 * 
	 * @param data
	 *            String
	 * @param file
	 *            File
	 * @return String le chemin absolu du fichier ou null si la sauvegarde
	 *         echoue.
	 */
	public static synchronized String saveInFile(String data, File file) {

		// Returns null without touching the file when data is null or empty or file is null, and
		// also on any IOException.
		String filePath = null;

		if (data != null && data.length() > 0 && file != null) {
			try {
				// Deleting first and letting FileOutputStream recreate the file replaces old
				// content rather than appending to it.
				if (file.exists()) {
					file.delete();
				} else {
					file.createNewFile();
				}
				// The stream is closed even when the write fails.
				try (OutputStream output = new FileOutputStream(file)) {
					// getBytes() uses the platform default charset.
					output.write(data.getBytes());
					output.flush();
				}
				filePath = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return filePath;
	}
	
	/**
	 * Lit les donnees depuis un fichier et les renvoie sous forme de chaine de
	 * caracteres.
	 * 
	 * @param file
	 *            File
	 * @param encodage
	 *            String
	 * @return String
	 */
	public static synchronized String getFromFile(File file, String encodage) {
		FileInputStream inputStream = null;
		BufferedReader reader = null;
		// Returns null when the file does not exist or when encodage is not an accepted charset
		// name.
		String dataString = null;

		try {
			if (file.exists()) {
				StringBuilder flow = new StringBuilder();

				inputStream = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(inputStream, encodage));
				int data;
				// read() returns -1 at end of stream, but the test > 0 also stops at the first
				// U+0000 character, so anything after it is not returned.
				while ((data = reader.read()) > 0) {
					flow.append((char) data);
				}

				dataString = flow.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return dataString;
	}
	
	/**
	 * Extrais une image depuis un Uri.
	 * 
	 * @param context
	 *            Context
	 * @param fileUri
	 *            la source de l'image.
	 * @param maxWidth
	 *            la largeur maximal du Bitmap.
	 * @param maxHeight
	 *            la hauteur maximal du Bitmap.
	 * 
	 * @return La Bitmap.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri fileUri, int maxWidth, int maxHeight) {
		// Null context or uri, or a bound of zero or less, returns null, and so does a uri with no
		// file or an image that can't be decoded. The bitmap is decoded at reduced size first, then
		// rotated from its EXIF tag.
		if (context != null && fileUri != null && maxWidth > 0 && maxHeight > 0) {
			File file = FileUtils.getFileFromUri(context, fileUri);
			Bitmap bitmap = FileUtils.shrinkBitmap(file, maxWidth, maxHeight);
			if (bitmap == null) {
				return null;
			}
			int rotation = FileUtils.getPictureOrientation(file.getAbsolutePath());
			Matrix matrix = new Matrix();
			if (rotation != -1) {
				matrix.postRotate(rotation);
			}

			// For 90 or 270 degrees width and height swap, so 800x600 becomes 600x800.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			return bitmap;
		}

		return null;
	}

	/**
	 * Genere un Bitmap depuis un chemin vers un fichier image.
	 * 
	 * @param context
	 *            Context
	 * @param filePath
	 *            String
	 * @param maxWidth
	 *            int
	 * @param maxHeight
	 *            int
	 * 
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromPath(Context context, String filePath, int maxWidth, int maxHeight) {
		if (context != null && filePath != null && maxWidth > 0 && maxHeight > 0) {
			File file = new File(filePath);
			Bitmap bitmap = FileUtils.shrinkBitmap(file, maxWidth, maxHeight);
			int rotation = FileUtils.getPictureOrientation(file.getAbsolutePath());
			Matrix matrix = new Matrix();
			if (rotation != -1) {
				matrix.postRotate(rotation);
			}

			if (bitmap != null) {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}

			return bitmap;
		}

		return null;
	}
	
	/**
	 * Recupere un File depuis un Uri.
	 * 
	 * @param context
	 *            Context
	 * @param uri
	 *            l'Uri du File.
	 * 
	 * @return Le File.
	 */
	public static final File getFileFromUri(Context context, Uri uri) {
		if (uri != null && uri.getScheme() != null) {
			String path = FileUtils.getPathFromUri(context, uri);
			if (path != null) {
				return new File(path);
			}
		}
		return null;
	}
	
	/**
	 * Recupere le path du File depuis un Uri.
	 * 
	 * @param context
	 *            Context
	 * @param uri
	 *            l'Uri du File.
	 * 
	 * @return Le path du File.
	 */
	public static final String getPathFromUri(Context context, Uri uri) {
		String result = null;
		// A scheme starting with "file" returns the URI's path. Other schemes are resolved through
		// the MediaColumns.DATA column; no row gives null.
		if (uri != null && uri.getScheme() != null && context != null) {

			if (uri.getScheme().startsWith("file")) {
				result = uri.getPath();
			} else {
				String[] filePathColumn = { MediaColumns.DATA };

				Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);

				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

					if (cursor.moveToFirst() && columnIndex >= 0) {
						result = cursor.getString(columnIndex);
					}
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Reduit la taille d'un Bitmap
	 * 
	 * @param file
	 *            La source du Bitmap.
	 * @return Le Bitmap optimise ou null si la manipulation a echoue.
	 */
	public static final Bitmap shrinkBitmap(File file, int width, int height) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// In the first pass, inJustDecodeBounds only fills outWidth and outHeight and allocates no
		// pixels; the bitmap it returns is null and is not used.
		op.inJustDecodeBounds = true;
		Bitmap bmp = FileUtils.decodeFileToBitmap(file, op);
		// The larger ceiling, rounded up to a power of two since the decoder rounds any other
		// value down, becomes inSampleSize, so the more oversized side drives the reduction. For
		// example, 4000x3000 into 800x500 gives scaleX 5 and scaleY 6, so inSampleSize is 8. A
		// null or non-file leaves both sizes at 0, no sample size is set, and the second pass
		// returns null.
		int scaleY = (int) Math.ceil((float) op.outHeight / (float) height);
		int scaleX = (int) Math.ceil((float) op.outWidth / (float) width);

		if (scaleY > 1 || scaleX > 1) {
			if (scaleY > scaleX) {
				op.inSampleSize = scaleY;
			} else {
				op.inSampleSize = scaleX;
			}
			op.inSampleSize = Integer.highestOneBit(op.inSampleSize - 1) << 1;
		}

		op.inJustDecodeBounds = false;
		bmp = FileUtils.decodeFileToBitmap(file, op);

		return bmp;
	}

	/**
	 * Transforme un File en Bitmap.
	 * 
	 * @param file
	 *            Le File a transformer.
	 * @param op
	 *            Les options.
	 * @return La Bitmap obtenue.
	 */
	public static final Bitmap decodeFileToBitmap(File file, BitmapFactory.Options op) {
		// Returns null for a null file, a path that is not a regular file, or a failed decode.
		// Catching Error also turns an OutOfMemoryError into a null result.
		Bitmap bmp = null;
		if (file != null && file.isFile()) {
			try {
				bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), op);
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	/**
	 * Obtient la rotation de l'image.
	 * 
	 * @param src
	 *            le chemin de l'image.
	 * 
	 * @return la rotation.
	 */
	public static int getPictureOrientation(String src) {
		// Only EXIF values for 90, 180 and 270 map to an angle. A missing tag, normal or mirrored
		// orientations, and an unreadable file all return -1, which callers treat as no rotation.
		int angle = -1;
		try {
			ExifInterface exif = new ExifInterface(src);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return angle;
	}

	/**
	 * Redimensionne un Bitmap
	 * 
	 * @param bmp
	 *            la Bitmap a redimensionner.
	 * @param width
	 *            la largeur cible.
	 * @param height
	 *            la hauteur cible.
	 * @return le Bitmap redimensionne.
	 */
	public final synchronized static Bitmap resizeBitmap(Bitmap bmp, int width, int height) {
		if (bmp == null) {
			return null;
		}
		synchronized (bmp) {
			Bitmap finalBitmap = bmp;
			if (bmp != null) {
				// widthRatio is target width over bitmap width, and heightRatio is target height
				// over bitmap height. The larger one is used, so the result covers the target on
				// both sides and may exceed it on one side: 400x200 to 100x100 gives ratios 0.25
				// and 0.5, so scale 0.5 and a 200x100 result.
				float widthRatio = (float) width / bmp.getWidth();
				float heightRatio = (float) height / bmp.getHeight();
				float scale = 0f;
				if (heightRatio > widthRatio) {
					scale = heightRatio;
				} else {
					scale = widthRatio;
				}
				// A scale of zero or less, from non-positive targets, returns bmp unchanged.
				if (scale > 0) {
					int finalheight = (int) ((double) bmp.getHeight() * scale);
					int finalwidth = (int) ((double) bmp.getWidth() * scale);
					try {
						finalBitmap = Bitmap.createScaledBitmap(bmp, finalwidth, finalheight, true);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
			return finalBitmap;
		}
	}
	
	public static Bitmap cropBitmap(Bitmap bmp, int w, int h) {
		Bitmap bmOverlay = null;

		if (bmp != null) {
			// extractThumbnail scales and center-crops to exactly w by h. A null bmp gives null.
			bmOverlay = ThumbnailUtils.extractThumbnail(bmp, w, h);
		}

		return bmOverlay;
	}

	/**
	 * Serialise les donnees en parametre dans un fichier
	 */
	public static final boolean objectToFile(File file, Serializable object) {
		// True once writeObject completes. FileOutputStream truncates an existing file, so the
		// previous object is replaced.
		boolean isWrite = false;
		if (file != null && object != null) {
			try {
				ObjectOutput output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
				try {
					output.writeObject(object);
					isWrite = true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isWrite;
	}


	/**
	 * Deserialize Object stored in file pointed by filePath.
	 */
	public static final Serializable fileToObject(String filePath) {
		return fileToObject(new File(filePath));
	}

	/**
	 * Deserialize Object stored in file.
	 */
	public static final Serializable fileToObject(File file) {
		// Returns null for a null or missing file, an unreadable stream, or a class that cannot be
		// found.
		Serializable object = null;
		if (file != null && file.exists()) {
			try {
				ObjectInput input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
				try {
					object = (Serializable) input.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return object;
	}

	public static void appendInFile(String s, File dataFile) {
		try {
			if (!dataFile.exists())
				dataFile.createNewFile();
			// The true flag appends; no separator is added between calls.
			try (BufferedWriter buf = new BufferedWriter(new FileWriter(dataFile, true))) {
				buf.write(s);
				buf.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
