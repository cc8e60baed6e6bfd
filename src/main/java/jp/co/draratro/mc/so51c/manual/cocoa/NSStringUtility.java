/*
 * Pure string helpers work on '/'-separated paths, and the remaining helpers read whole text from
 * assets, local files or HTTP URLs. The extension and component lookups first pass input through
 * _fileSeparatorStandardizedPath, so on a platform whose separator is not '/' they work on
 * '/'-separated text. The readers return null on failure, and stringWithContentsOfUrl also records
 * why in the NSError the caller passes in. No state is kept between calls.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class NSStringUtility {

    private static final String TAG = "NSStringUtility";

    public static final String kCocoaNetworkErrorDomain = "kCocoaNetworkErrorDomain";

    /**
     * Returns the text after the last '.' of the last component, or "" when there is none; e.g.
     * "dir/file.txt" gives dotIndex 8 and slashIndex 3, so "txt", while "dir.d/file" has its dot
     * before the slash and gives "".
     */
    public static String pathExtension(String path) {

        String ret = "";

        if (null == path) {
            path = "";
        }

        int length = path.length();

        if (0 < length) {
            path = _fileSeparatorStandardizedPath(path);

            int dotIndex = path.lastIndexOf('.');
            if (0 <= dotIndex) {
                int slashIndex = path.lastIndexOf('/');
                int end = length - 1;

                // A trailing slash is ignored
                if (slashIndex == end) {
                    // For "a/b.c/" the slash at 5 is skipped, the previous slash is found at 1 and
                    // length drops to 5, so the result is "c".
                    slashIndex = path.lastIndexOf('/', end - 1);
                    length = end;
                }

                // The dot must lie in the last component; a path with no slash at all also
                // qualifies.
                if (0 > slashIndex || dotIndex > slashIndex) {
                    // A path ending in the dot, like "file.", has an empty extension and yields
                    // "".
                    if (dotIndex < end) {
                        ret = path.substring(dotIndex + 1, length);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Unlike the other path methods, null or "" gives null; "/" gives "", and "a/b/" gives "b"
     * because one trailing slash is dropped before looking for the previous slash.
     */
    public static String lastPathComponent(String pathString) {

        String ret = null;

        if (null == pathString) {
            pathString = "";
        }

        int length = pathString.length();

        if (0 < length) {
            String path = _fileSeparatorStandardizedPath(pathString);

            int start = 0;

            int lastDirIdx = path.lastIndexOf('/');

            if ((length - 1) == lastDirIdx) {
                length = lastDirIdx;
                lastDirIdx = path.lastIndexOf('/', length - 1);
            }

            if (0 <= lastDirIdx && lastDirIdx < length) {
                start = lastDirIdx + 1;
                // The substring is taken from the unstandardized input; the indexes still match
                // because standardization replaces characters one for one.
                ret = pathString.substring(start, length);
            } else {
                ret = pathString.substring(0, length);
            }

            // A bare drive letter ("C:") on Windows has no last component
            if (pathString.startsWith(ret)) {
                if (2 == ret.length()) {
                    if (Character.isLetter(ret.charAt(0))
                            && ret.endsWith(":")
                            && ('\\' == File.separatorChar)
                            && (';' == File.pathSeparatorChar)) {

                        ret = "";
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the path without its last component but keeps a root: "a/b/c" gives "a/b", "/a"
     * gives "/", "C:/foo" gives "C:/", while "abc", "a/" and null give "".
     */
    public static String stringByDeletingLastPathComponent(String pathstring) {
        String string = "";

        if (null != pathstring) {
            int length = pathstring.length();
            if (0 < length) {
                pathstring = _fileSeparatorStandardizedPath(pathstring);

                int slashLoc = pathstring.lastIndexOf('/');
                int rootLength = 0;
                int end = length - 1;

                // index stays 0 and is compared with indexOf results, so a drive pattern counts
                // only when it starts the string.
                int index = 0;

                // Drive-letter roots such as "C:/", "C:\" or "C:"
                if (Character.isLetter(pathstring.charAt(0))) {
                    Iterator<String> characters = new ArrayList<String>(Arrays.asList("/", "\\")).iterator();
                    while (characters.hasNext()) {
                        String driveColon = pathstring.charAt(0) + ":" + characters.next();
                        if (index == pathstring.indexOf(driveColon)) {
                            // rootLength is the index of the root's slash, so "C:/" gives 2, and a
                            // last slash at that index means only the root is left.
                            rootLength = driveColon.length() - 1;

                            if (slashLoc == -1) {
                                // On a '/' platform backslashes survive standardization, so
                                // "C:\foo" has no '/' and the root backslash at 2 is used instead,
                                // giving "C:\".
                                slashLoc = pathstring.lastIndexOf('\\');
                            }

                            break;
                        }
                    }

                    if (0 == rootLength) {
                        if (index == pathstring.indexOf(pathstring.charAt(0) + ":")) {
                            // A bare "C:" treats its colon as the root end, so substring(0, 2)
                            // returns "C:" unchanged.
                            rootLength = 1;
                            slashLoc = 1;
                        }
                    }
                }

                if (-1 < slashLoc && slashLoc == rootLength) {
                    string = pathstring.substring(0, rootLength + 1);
                } else {
                    if (slashLoc == end) {

                        // One trailing slash is ignored: "a/b/" searches again from index 2, finds
                        // the slash at 1 and returns "a".
                        end--;
                        slashLoc = pathstring.lastIndexOf('/', end);
                    }

                    if (-1 < slashLoc && slashLoc == rootLength) {
                        string = pathstring.substring(0, rootLength + 1);
                    } else if (0 < slashLoc) {

                        string = pathstring.substring(0, slashLoc);
                    }
                }
            }
        }

        return string;
    }

    /**
     * Null becomes "" through standardization and trailing slashes are passed over first, so
     * "a/b.txt/" gives "a/b", while "a.d/b" keeps its dot because the backward scan reaches '/' at
     * 3 before any '.'.
     */
    public static String stringByDeletingPathExtension(String pathString) {

        pathString = _fileSeparatorStandardizedPath(pathString);
        int length = pathString.length();

        int end = length - 1;
        for (; end >= 0; end--) {
            if (pathString.charAt(end) != '/') {
                break;
            }
        }

        if (end == -1) {
            // A path made only of slashes reduces to the platform separator; an empty path stays
            // "".
            return (length == 0) ? ("") : (File.separator);
        }

        int extensionEnd = end;
        for (; extensionEnd >= 0; extensionEnd--) {
            if (pathString.charAt(extensionEnd) == '.' || pathString.charAt(extensionEnd) == '/') {
                break;
            }
        }

        if (extensionEnd == -1 || pathString.charAt(extensionEnd) == '/') {
            return pathString.substring(0, end + 1);
        }

        return pathString.substring(0, extensionEnd);
    }


    /**
     * Joins with File.separator, not '/', without doubling it: "a/" + "/b" gives "a/b", "a" + "b"
     * gives "a/b" on a '/' platform, and a separator on just one side means plain concatenation. A
     * null or empty side returns the other, and two nulls give "".
     */
    public static String  stringByAppendingPathComponent(String basePath, String pathString) {


	    if (null == basePath) {
		    return (null == pathString) ? ("") : (pathString);
	    }

	    if (null == pathString) {
		    return (null == basePath) ? ("") : (basePath);
	    }


	    int baseLength = basePath.length();
	    int pathLength = pathString.length();
	    if (0 == baseLength) {
	    	return pathString;
	    } else if (0 == pathLength) {
	    	return basePath;
	    }

        boolean b1 = basePath.endsWith(File.separator);
        boolean b2 = pathString.startsWith(File.separator);



        if (b1 && b2) {
            // The capacity is exact because one of the two separators is dropped.
            StringBuilder builder = new StringBuilder(baseLength + pathLength - 1);
            builder.append(basePath.substring(0, baseLength - 1));
            builder.append(pathString);
            return new String(builder);
        }

        else if (!b1 && !b2){
            StringBuilder builder = new StringBuilder(baseLength + pathLength + 1);
            builder.append(basePath);
            builder.append(File.separator);
            builder.append(pathString);

            return new String(builder);
        }





        else {
            return basePath + pathString;
        }
    }

    /**
     * Appends "." and ext without standardizing, so only '/' counts as a trailing slash; a null
     * path gives ".ext", a null ext returns path unchanged, and both null give "".
     */
    public static String stringByAppendingPathExtension(String path, String ext) {

        if (null == path) {
            if (null != ext) {
                StringBuffer buf = new StringBuffer(ext.length() + 1);
                buf.append('.');
                buf.append(ext);
                ext = new String(buf);
            }

            return (null != ext) ? (ext) : ("");
        }

        if (null == ext) {

            return (null != path) ? (path) : ("");
        }

        int length = path.length();

        // A trailing slash is replaced by the period
        if ((path.endsWith("/")) && (1 < length)) {

            // The length check keeps a lone "/" intact, so it becomes "/.txt", while "dir/" with
            // "txt" becomes "dir.txt".
            StringBuffer buf = new StringBuffer(length + ext.length());
            buf.append(path.substring(0, length - 1));
            buf.append('.');
            buf.append(ext);

            return new String(buf);
        }

        StringBuffer buf = new StringBuffer(length + ext.length() + 1);
        buf.append(path);
        buf.append('.');
        buf.append(ext);

        return new String(buf);
    }



	/**
	 * Returns "" for null; where File.separatorChar is already '/', the input comes back
	 * unchanged, elsewhere each separator character is replaced by '/'.
	 */
	public static String _fileSeparatorStandardizedPath(String pathString) {
		if (null != pathString) {
			if (File.separatorChar != '/') {
				pathString = pathString.replace(File.separatorChar, '/');
			}
		} else {
			pathString = "";
		}

		return pathString;
	}

	public static boolean fileExistsAtPath(String path) {
		if (null != path) {
			return new File(path).exists();
		}

		return false;
	}
	
	/**
	 * Only jar: and file: URLs are checked: a jar: URL is true when its entry resolves, a file:
	 * URL is decoded with Uri.decode so escapes such as "%20" match real names, other protocols
	 * give false, and any exception also gives false.
	 */
	public static boolean fileExistsAtPathURL(URL path) {
		if (null == path) {
			return false;
		}
		boolean result = false;
		
		try {
			if (_isJarProtocol(path)) {
				JarURLConnection connection = (JarURLConnection) path.openConnection();
				result = connection.getJarEntry() != null;
			}
			else if (_isFileProtocol(path)) {
				File file = new File(Uri.decode(path.getPath()));
				result = file.exists();
			}
		}
		catch (Exception e) {
		}
		
		return result;
	}
	
	public static boolean _isFileProtocol(URL url) {
		return (null != url) && "file".equals(url.getProtocol());
	}
	
	public static boolean _isJarProtocol(URL url) {
		return (null != url) && "jar".equals(url.getProtocol());
	}

	/**
	 * Reads the asset line by line and appends "\n" after each line, so "\r\n" endings become "\n"
	 * and non-empty content ends with a newline. Null arguments or an IOException while opening,
	 * reading or closing give null.
	 */
	public static String stringWithContentsOfAssets(Context context, String assetPath) {
		String result = null;
		if ((null != context) && (null != assetPath)) {
			Resources resource = context.getResources();
			AssetManager aManager = resource.getAssets();

			StringBuilder sb = null;
			BufferedReader br = null;
			try {
				InputStream st = aManager.open(assetPath);
				// The reader decodes with the platform default charset.
				br = new BufferedReader(new InputStreamReader(st));
				String tempLineStr = null;
				sb = new StringBuilder();
				while ((tempLineStr = br.readLine()) != null) {
					sb.append(tempLineStr + "\n");
				}
			} catch (IOException e) {
				return null;
			} finally {
				try {
					if (null != br) {
						br.close();
					}
				} catch (IOException e) {
					return null;
				}
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Fetches url with a GET and returns the body with "\n" after every line, or null when the
	 * status is 400 or above or an IOException occurs.
	 */
	public static String StringWithContentsOfUrlUsingBasicAuth(String url, String name, String pass, String host, int port) {
		DefaultHttpClient client = new DefaultHttpClient();
		if(name != null && pass != null)
		{
			// Credentials are registered only when both name and pass are given, and they apply
			// only to the given host and port.
			client.getCredentialsProvider().setCredentials(
					new AuthScope(host,port),
					new UsernamePasswordCredentials(name, pass));
		}


		// Only the connection timeout is set, at 1000 ms.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);
		
		InputStream in = null;
		StringBuilder out = null;
		try {
 			HttpGet httpget = new HttpGet(url);
 			HttpResponse response = client.execute(httpget);
			final int retCode = response.getStatusLine().getStatusCode();

			if (retCode < 400) {
				in = response.getEntity().getContent();
				InputStreamReader iReader = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(iReader);
				out = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					out.append(line).append("\n");
				}
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return out != null ? out.toString() : null;
	}						
	
	public static String stringWithContentsOfFile(String filepath) {

		if (null == filepath) {
			return null;
		}


		final StringBuffer builder = new StringBuffer();
		BufferedReader buffReader = null;

		try {
			if (filepath.startsWith("file://")) {
				filepath = filepath.substring(7);
			}

			buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filepath))));


			String line = null;
			do {
				line = (buffReader.readLine());
				if (null != line) {
					builder.append(line).append("\n");
				}

			} while (null != line);

		} catch (IOException ioe) {
			return null;
		} finally {


			try {
				if (null != buffReader) {
					buffReader.close();
				}
			} catch (IOException e) {
				return null;
			}
		}

		return new String(builder);
	}

	/**
	 * Fetches urlpath with a GET, using connectionMilliSecond as connection timeout, and returns
	 * the body as received, since it copies 2048-char blocks instead of lines. On failure it
	 * returns null and fills connectError, which must be non-null whenever a failure can occur.
	 */
	public static String stringWithContentsOfUrl(String urlpath, int connectionMilliSecond, NSError connectError) {


		HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionMilliSecond);


		InputStream ins = null;
		BufferedReader inputReader;
		StringBuilder builder = new StringBuilder();

		try {
			HttpGet httpGet = new HttpGet(urlpath);
			HttpResponse response = client.execute(httpGet);

			final int status = response.getStatusLine().getStatusCode();
			if (status >= 400) {
	            // The HTTP status becomes the error code and the reason phrase the description.
	            connectError.setDomain(kCocoaNetworkErrorDomain);
	            connectError.setCode(response.getStatusLine().getStatusCode());
	            connectError.setDescription(response.getStatusLine().getReasonPhrase());
	            return null;
	        }

			ins = response.getEntity().getContent();


			inputReader = new BufferedReader(new InputStreamReader(ins));

			char contentBytes[] = new char[2048];
			int contentBytesLen = 0;

			while (0 < (contentBytesLen = inputReader.read(contentBytes, 0, 2048))) {
				builder.append(contentBytes, 0, contentBytesLen);
			}

		} catch (IOException ioe) {
            connectError.setDomain(kCocoaNetworkErrorDomain);
            // Transport failures use code -1, keep the exception's text as description and store
            // the exception itself in userInfo under NSError.kUserInfoKeyExeption.
            connectError.setCode(-1);
            connectError.setDescription(ioe.toString());

            HashMap<String, Object> userInfo = new HashMap<String, Object>();
            userInfo.put(NSError.kUserInfoKeyExeption, ioe);
            connectError.setUserInfo(userInfo);
			return null;
		} finally {
			if (null != ins) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


		return new String(builder);
	}

}
