package ixrilio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixrilio.PenFrame;

/**
    A key/value configuration manager.
    Values can be single strings, integers, or doubles, or a vector of strings
**/

public class Configuration {

    /**
     * Each key maps to a single String or, once it has several values, to a Vector of Strings in
     * the order they were added.
     */
    private Hashtable<String,Object> data = new	Hashtable<String,Object>();

	boolean dirty = false;
	String filename = null;
	/** the quote that closes a quoted value: one before a blank or the line's end */
	private static final Pattern CLOSING_QUOTE = Pattern.compile("\"(\\s|$)");

	/** Place a <b>key:value</b> pair in the configuration manager */
    public void add( String key, String value ){
		// Marks the configuration changed so write() will save it.
		dirty = true;
        Object stored = data.get( key );
        if( stored != null ){
            // A second value for a key turns the single String into a list that keeps the old
            // value first. The first value stays the default that the single-value getters return.
            if( stored.getClass() == Vector.class ){
                Vector<Object> v = (Vector<Object>)stored;
                v.add( value );
            }
            else{
                Vector<Object> v = new Vector<Object>();
                v.add( stored );
                v.add( value );
                data.put( key, v );
            }
        }
        else data.put( key, value );
    }

	/** Set a single <b>key:value</b> pair in the configuration manager,
         removes any other values with the same key </b> */
    public void set(String key, String value){
		dirty = true;
		data.put( key, value );
	}

	/** Set a single <b>boolean key:value</b> pair in the configuration manager,
         removes any other values with the same key </b> */
	public void set(String key, boolean value){
		dirty = true;
		data.put( key, String.valueOf(value) );
	}
	/** Set a single <b>integer key:value</b> pair in the configuration manager,
         removes any other values with the same key </b> */
	public void set(String key, int value){
		dirty = true;
		data.put( key, String.valueOf(value) );
	}
	/** Set a single <b>double key:value</b> pair in the configuration manager,
         removes any other values with the same key </b> */
	public void set(String key, double value){
		dirty = true;
		data.put( key, String.valueOf(value) );
	}

	/** Get a value for a given key.
		@param key the key used to find the value
		@param def a default (fall-back) value if the key does not exist
		@return the value of the key
		@see #get( String key, int def)
		@see #get( String key, double def)
	*/
    public String get( String key, String def ){
        Object stored = data.get( key );
        if( stored == null ) return( def );
        // For a list key, the first entry is the value returned.
        if( stored.getClass() == Vector.class ){
            Vector v = (Vector) stored;
                return( (String) v.firstElement() );
        }
        return( (String)stored );
    }

	/** Get an integer value for a given key.
		@param key the key used to find the value
		@param def a default (fall-back) value if the key does not exist
		@return the value of the key
	*/
	public int get(String key, int def){
        Object stored = data.get( key );
        if( stored == null ) return( def );
		String value;
        if( stored.getClass() == Vector.class ){
            Vector v = (Vector) stored;
                value = (String) v.firstElement();
        }
		else value = (String)stored;
		// The default only covers a missing key. Stored text that is not an integer throws
		// NumberFormatException.
		int result = Integer.parseInt(value);
        return( result );
	}

	/** Get a double value for a given key.
		@param key the key used to find the value
		@param def a default (fall-back) value if the key does not exist
		@return the value of the key
	*/
	public double get(String key, double def){
        Object stored = data.get( key );
        if( stored == null ) return( def );
		String value;
        if( stored.getClass() == Vector.class ){
            Vector v = (Vector) stored;
                value = (String) v.firstElement();
        }
		else value = (String)stored;
		// The default only covers a missing key. Stored text that is not a number throws
		// NumberFormatException.
		double result = Double.parseDouble(value);
        return( result );
	}

	/** Get a boolean value for a given key.
		@param key the key used to find the value
		@param def a default (fall-back) value if the key does not exist
		@return the value of the key
	*/
	public boolean get(String key, boolean def){
        Object stored = data.get( key );
        if( stored == null ) return( def );
		String value;
        if( stored.getClass() == Vector.class ){
            Vector v = (Vector) stored;
                value = (String) v.firstElement();
        }
		else value = (String)stored;
		// Any text other than "true", in any case, gives false rather than the default.
		boolean result = Boolean.parseBoolean(value);
        return( result );
	}

	/**
		Create a configuration manager and load values from a file.
		The file format is described in the write method

		@param fName the file name
		@see #write()
	*/
    public Configuration( String fName ){
		this.filename = fName;
		File aFile = new File(fName);
		// A missing file gives an empty configuration. The name is kept, so write() can create the
		// file later.
		if(!aFile.exists()) return;
		try( BufferedReader r=new BufferedReader( new InputStreamReader( new FileInputStream( aFile ) ) ) ) {
			String line;
			while( (line = r.readLine()) != null ){
			    // A line is a comment only when '#' is its very first character. An indented '#'
			    // line is read as a key.
			    if( line.trim().length() > 0 && line.charAt(0) != '#' ){
					StringTokenizer st = new StringTokenizer(line);
				    String key  = st.nextToken();
				    String value= st.hasMoreTokens() ? st.nextToken() : ""; // a key alone holds an empty value
				    if( value.startsWith("\"") ){
						// a quote, look for the one that closes the value: the next quote before a blank or the line's end
						int start = line.indexOf('"');
						Matcher closing = CLOSING_QUOTE.matcher(line);
						int end = closing.find(start+1) ? closing.start() : line.length();
						value = line.substring(start+1,end);
					}
				    add( key, value );
			    }
			}
		}
		catch( Exception e ){
			PenFrame.logError( e );
		}
		// Loading calls add(), which sets dirty, so it is cleared here. An unchanged file is then
		// not rewritten.
		dirty = false;
	}

	/**
	 Create a configuration manager from a network location
	*/

	public Configuration( URL codebase ){
		// Reads config.dat under the codebase. The file name stays null, so write() never saves
		// this configuration.
		try( BufferedReader r = new BufferedReader( new InputStreamReader( new URL( codebase.toString() + "/config.dat").openStream() ) ) ) {
			String line;
			while( (line = r.readLine()) != null ){
			    if( line.trim().length() > 0 && line.charAt(0) != '#' ){
					StringTokenizer st = new StringTokenizer(line);
				    String key  = st.nextToken();
				    String value= st.hasMoreTokens() ? st.nextToken() : ""; // a key alone holds an empty value
				    if( value.startsWith("\"") ){
						// a quote, look for the one that closes the value: the next quote before a blank or the line's end
						int start = line.indexOf('"');
						Matcher closing = CLOSING_QUOTE.matcher(line);
						int end = closing.find(start+1) ? closing.start() : line.length();
						value = line.substring(start+1,end);
					}
				    add( key, value );
			    }
			}
		}
		catch( Exception e ){
			PenFrame.logError( e );
		}
		// Loading calls add(), which sets dirty, so it is cleared here.
		dirty = false;
	}

	/**
		Writes the values in the configuration manager to the file
		from where the values were loaded.<br> <br>
		The file format is key/value pairs, seperated from the comments
		by whitespace.  Lines beginning with '#' are ignored.<br><br>
		Names with spaces must be enclosed in quotes, name should not start with a quote<br>
		e.g.
		<Pre>
		# this is a line comment
		speed 20 e.g. number of units per second
		name "Joe's Cafe"
		</pre>
		@see #Configuration(String)
	*/
    public void write(){
		if( !dirty ) return;
		if( filename == null ) return;
		try{
			// Replaces the whole file. Comments and key order from the loaded file are not kept.
			PrintStream ps = new PrintStream( new FileOutputStream( filename ) );
			ps.println("# This is a configuration file, you may edit the");
			ps.println("# file, but any changes may be lost when the program runs");
			ps.println("# lines beginning with the '#' are comments, otherwise");
			ps.println("# the first column is a key, the second a value, and the");
			ps.println("# third any comments.  Blank lines are allowed.");
			ps.println("# For duplicate keys, the first entry is the default value.");
			ps.println("#");
			String blank = "                    ";
			// Hashtable gives keys in no fixed order, so the file's key order can change on each
			// write.
			Enumeration keys = data.keys();
			while( keys.hasMoreElements() ){
				String key  = (String)keys.nextElement();
				Object stored = data.get(key);
				// Values start in column 21. A 5-letter key such as speed gets 15 spaces, and a
				// key of 20 or more characters gets one space.
				int pad = 20-key.length();
				if( pad < 1 )  pad = 1;
				if( stored.getClass() == Vector.class ){
					Vector v = (Vector) stored;
					for( int i=0;i<v.size();i++ ){
						String text = (String)v.get(i);
						// The empty string matches, so an empty value is written as the key alone
						// and reads back as empty.
						if( !text.matches("\\S*") ) text = "\"" + text + "\""; // a blank anywhere: quoted
						ps.println( key + blank.substring(0,pad) + text );
					}
				}
				else{
					String text = (String)stored;
					if( !text.matches("\\S*") ) text = "\"" + text + "\""; // a blank anywhere: quoted
					ps.println( key + blank.substring(0,pad) + text );
				}
			}
			ps.close();
		}
		catch( Exception e ){
			PenFrame.logError( e );
		}
    }

	/**
	   Retrieves a vector of values for a given key
	   @param key the key used to find the value
	   @param def a fall-back default value
	   @return a vector of the values, or the default value if the key does not exist
	*/
	public Vector get( String key, Vector def ){
        Object stored = data.get( key );
        if( stored == null ) return( def );
        if( stored.getClass() == Vector.class ){
			// Returns the list held by the configuration, not a copy, so changes to it change the
			// stored values.
			Vector v = (Vector) stored;
			return( v );
		}
		// A single value is wrapped in a new list. Changes to this list do not reach the
		// configuration.
		Vector v = new Vector();
		v.add( stored );
		return( v );
	}

	/**
	   Appends a list of values to a key combination
	*/
     public void addList( String key, Vector c ){
		dirty = true;
        Object stored = data.get( key );
		Vector v;
        // A single existing value becomes the first entry of the new list.
        if( stored == null || stored.getClass() != Vector.class ){
			v = new Vector();
			if( stored != null ) v.add( stored );
			data.put( key, v );
        }
        else  v = (Vector) stored;
		// The elements of c are stored as given. The getters cast them to String, so any other
		// type fails when read.
		v.addAll( c );
    }

	/** Appends a single string to value list,  any existing key:value pair remains**/
	public void addList(String key, String value){
		dirty = true;
        Object stored = data.get( key );
		Vector v;
        if( stored == null || stored.getClass() != Vector.class ){
			v = new Vector();
			if( stored != null ) v.add( stored );
			data.put( key, v );
        }
        else  v = (Vector) stored;
		v.add( value );
	}

	/** Appends a single boolean to value list,  any existing key:value pair remains**/
	public void addList(String key, boolean value){
		addList(key, String.valueOf(value) );
	}
	/** Appends a single integer to value list,  any existing key:value pair remains**/
	public void addList(String key, int value){
		addList(key, String.valueOf(value) );
	}
	/** Appends a single float to value list,  any existing key:value pair remains**/
	public void addList(String key, float value){
		addList(key, String.valueOf(value) );
	}
}
