package ixrilio.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
	Reads a configuration.dat type matrix from a file
	Tab delimited text
 */

public class FileMatrix {

    /**
     * Each row holds one entry per tab-separated field. Rows may differ in length.
     */
    public Vector<String[]> lines = new Vector<String[]>();
    public Vector<String> columnNames = new Vector<String>() ;
    public Vector<Class> columnTypes = null;

    public FileMatrix( String fName, boolean resource ){
		// A resource name is looked up relative to this class's package unless it starts with '/'.
		// A missing resource fails below and is reported as an IllegalArgumentException.
		try( InputStream is = resource ? getClass().getResourceAsStream( fName ) : new FileInputStream( fName );
			BufferedReader r=new BufferedReader( new InputStreamReader(is) ) ) {
			String line;
			while( (line = r.readLine()) != null ){
			    if( !line.isEmpty() && line.charAt(0) != '#' ){
					// A line starting with '>' adds column names, one starting with '<' adds
					// column types, and any other line is a data row.
					if( line.charAt(0) == '>' ){
						parseColumnNames( line.substring(1) );
					}
					else if( line.charAt(0) == '<' ){
						parseColumnTypes( line.substring(1) );
					}
					else parse( line );
			    }
			}
		}
		catch( Exception e ){
			throw new IllegalArgumentException( "Cannot read " + fName, e );
		}
	}


	public FileMatrix( URL codebase ){
		try( BufferedReader r = new BufferedReader( new InputStreamReader( new URL( codebase.toString() + "/config.dat").openStream() ) ) ) {
			String line;
			while( (line = r.readLine()) != null ){
			    if( !line.isEmpty() && line.charAt(0) != '#' ){
					if( line.charAt(0) == '>' ){
						parseColumnNames( line.substring(1) );
					}
					else if( line.charAt(0) == '<' ){
						parseColumnTypes( line.substring(1) );
					}
					else
					    parse( line );
			    }
			}
		}
		catch( Exception e ){
			throw new IllegalArgumentException( "Cannot read " + codebase + "/config.dat", e );
		}

	}

	public void parseColumnTypes( String line ){
		if( columnTypes == null ) columnTypes = new Vector<Class>();
		// The -1 limit keeps trailing empty fields, so a\t\tb\t gives 4 fields. I, B and F (any
		// case) mean Integer, Boolean and Float, and anything else means String.
		for( String type : line.split( "\t", -1 ) ){ // an empty type is a String column
			if( type.equalsIgnoreCase("I") )
				columnTypes.add( Integer.class );
			else if( type.equalsIgnoreCase("B") )
			    columnTypes.add( Boolean.class );
			else if( type.equalsIgnoreCase("F") )
			    columnTypes.add( Float.class );
			else
				columnTypes.add( String.class );
		}
	}

	private void parseColumnNames( String line ){
		for( String name : line.split( "\t", -1 ) ){ // an empty name keeps its column
		    columnNames.add( name );
		}
	}

	private void parse( String line ){
		String row[] = line.split( "\t", -1 ); // an empty cell keeps its column
		this.lines.add( row );
    }

	/** Returns the index of a column with the given name, -1 if not found **/
	public int getColumn(String name){
		for(int i=0;i<columnNames.size();i++){
			if( name.equals( columnNames.get(i) ) ) return(i);
		}
		return(-1);
	}

	/** Returns the name of the column with the given index, "" if not found **/
	public String getColumn(int index){
		if(index >= columnNames.size() ) return("");
		return( this.columnNames.get(index) );
	}

	/** Returns an array from the data with the given column index **/
	public String[] asArray( int index ){
		String[] array = new String[this.lines.size()];
		for( int i=0;i<lines.size();i++){
			String[] values = lines.get(i);
			array[i] = index < values.length ? values[index] : null; // a shorter row lacks the cell
		}
		return(array);
	}

	public AbstractTableModel getModel(){

		AbstractTableModel dataModel = new AbstractTableModel(){
		    public int getColumnCount(){
				return( columnNames.size() );
		    }
		    public int getRowCount(){
				return( lines.size() );
		    }
			public String getColumnName(int column){
				return( columnNames.get( column) );
			}
		    // Each row needs a cell for every shown column, and Integer and Float cells must hold
		    // parseable text. Boolean cells other than "true" read as false.
		    public Object getValueAt(int row, int col) {
				String[] cells = lines.get(row);
				String value = cells[col];
				Class cClass = getColumnClass(col);
				if( cClass == Integer.class ) return( new Integer( value ) );
				if( cClass == Boolean.class ) return( new Boolean(value) );
				if( cClass == Float.class ) return( Float.valueOf( value ) );
				return( value );
		    }
			public Class getColumnClass( int col ){
				// With no '<' line every column is text. Otherwise there must be a type for each
				// column.
				if(columnTypes == null ) return( String.class );
				return( columnTypes.get(col) );
			}
		};
		return(dataModel);
    }

	/** return the number of rows in the data **/
	public int size(){ return( lines.size() ); }

	/** Return the valued at the given row and column **/
    public String getValueAt( int row, int col ){
		if( row >= lines.size() ) return(null);
		String[] cells = lines.get(row);
		// A negative column, such as -1 from an unknown header, gives null.
		if( col < 0 || col >= cells.length ) return(null);
		return( cells[col] );
	}

	/** Return the row that has the given search string in the given column, -1 if not found **/
	public int find(String s, int col){
		if( s == null ) return(-1);
		for(int i=0;i<lines.size();i++){
			String[] data = lines.get( i );
			if( col < data.length && s.equals( data[col]) ) return(i); // a shorter row lacks the column
		}
		return(-1);
	}

	public String findFromColumnHeader( String cName, int row ){
		// An unknown name gives -1, which getValueAt turns into null.
		int col = columnNames.indexOf(cName);
		return( getValueAt(row, col) );
	}

	public int getColumnNameCount(){
		return( this.columnNames.size() );
	}
}
