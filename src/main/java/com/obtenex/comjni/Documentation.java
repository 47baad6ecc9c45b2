package com.obtenex.comjni;

/**
 *
 * A container class containing information for the
 * Documentation of a type.
 */

public class Documentation
{
  /**
   * The name of the type
   */
  public final String name;
  /**
   * The Ole documentation string for the type
   */
  public final String docString;
  /**
   * The help context for the type
   */
  public final int helpContext;
  /**
   * The help file for the type
   */
  public final String helpFile;


  public Documentation(final String name, final String docString, final int helpContext, final String helpFile) {
    this.name = name == null ?  "" : name;
    this.docString = docString == null ? "" : docString;
    this.helpContext = helpContext;
    this.helpFile = helpFile == null ? "" : helpFile;
  }
/**
 * Get a string representation of this Documentation instance.
 *
 * @return String
 */
  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append("name = \'");
    buff.append(this.name);
    buff.append("\', ");
    buff.append("docString = \'");
    buff.append(this.docString);
    buff.append("\', ");
    buff.append("helpContext = ");
    buff.append(this.helpContext);
    buff.append(", ");
    buff.append("helpFile = \'");
    buff.append(this.helpFile);
    buff.append("\'");
    return buff.toString();
  }
}
