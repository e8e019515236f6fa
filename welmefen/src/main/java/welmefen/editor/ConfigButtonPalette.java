package welmefen.editor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JWindow;

import welmefen.constants.UIConstants;
import welmefen.util.SystemInfo;

/**
 * A borderless popup window under a ConfigButton that shows a grid of child ConfigButtons. While
 * the mouse is dragged across nested palettes, it also hands drag and release events on to buttons
 * at other levels.
 */
public class ConfigButtonPalette implements MouseListener
{
  JWindow window;
  JPanel contentPane = new JPanel() ;
  private ConfigCallback callBack = null;
  private Window mainWindow = null;
  private ConfigToolbar parentBar = null;
  private ConfigButton parentButton = null;

  Vector buttons = new Vector();
  int numButtons = 0;

  private int now_in;
  private int last_in = -1;
  private boolean firstTime = true;
  private boolean isMacOS9 = false;

  // for dragging in the middle level
  private ConfigButton dragEventDestination = null;
  /**
   * This is set by the palette whose forwarding destination is this palette's button. It lets a
   * later forwarding request be passed back up to that palette.
   */
  private ConfigButtonPalette dragEventSource = null;

  /**
  ** CONSTRUCTOR
  **
  **/
  public ConfigButtonPalette(
    ConfigCallback cb,
    Window mainWindow,
    ConfigToolbar parentBar,
    ConfigButton parentButton)
  { this.mainWindow = mainWindow;
    callBack = cb;
    this.parentBar = parentBar;
    this.parentButton = parentButton;
    window = new JWindow(mainWindow);
    contentPane.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
    contentPane.setBorder(BorderFactory.createRaisedBevelBorder());
    window.setContentPane(contentPane);
    window.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
    window.addMouseListener(this);
    // The palette never takes keyboard focus, so focus stays with the main window while menus open
    // and close.
    window.setFocusableWindowState(false);
    if(SystemInfo.OS_NAME.startsWith("mac") && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
        isMacOS9 = true;
    }
  }

  /**
  ** method setVisible
  **
  **/
  public void setVisible(boolean flag)
  { if(firstTime && flag)
    { makeImages();
      // The size is read before the first show, because insets are only known once the window is
      // shown. The height then grows by the top inset, or else the bottom one, and only on the
      // first showing.
      Dimension winSize = window.getSize();
      window.show();
      int extra = 0;
      if(window.getInsets().top > 0)
      { extra += window.getInsets().top;
      }
      else
      if(window.getInsets().bottom > 0)
      { extra += window.getInsets().bottom;
      }
      if(extra > 0)
      { window.setSize(winSize.width, winSize.height + extra);
        window.validate();
      }
      firstTime = false;
    }
    else
    if(flag)
    { window.show();
      // This is set in the constructor only for Mac OS below major version 10; other systems just
      // show the window.
      if (isMacOS9) {
          window.toFront();
      }
    }
    else
    { window.hide();
    }
  }

  /**
  ** method pack
  **
  **/
  public void pack()
  { int nc = numButtons < parentButton.getNumberColumns() ?
             numButtons : parentButton.getNumberColumns();
    contentPane.setLayout(new MyGridLayout(this, nc));
    ConfigButton button1 = (ConfigButton) buttons.elementAt(0);
    // Rows are rounded up. With 7 buttons and 3 columns this gives 2 + 1 = 3 rows. At least one
    // button must exist before pack, since button 0 sets the cell size.
    int nr = numButtons / nc + (numButtons % nc == 0 ? 0 : 1);
    // Adds 2 pixels to each cell total, to hold the 1-pixel offset the layout uses on the left and
    // top. For example, 3 columns of 20-pixel buttons give a width of 62.
    window.setSize(nc * button1.rtWidth + 2, nr * button1.rtHeight + 2);
    for(int i = 0; i < numButtons; i++)
    { ((ConfigButton) buttons.elementAt(i)).pack();
    }
  }

  /**
  ** method makeImages
  **
  **/
  public void makeImages()
  { for(int i = 0; i < numButtons; i++)
    { ((ConfigButton) buttons.elementAt(i)).makeImages();
    }
  }

  /**
  ** method addButton
  **
  **/
  public ConfigButton addButton(String entLabel)
  { numButtons++;
    ConfigButton ret = new ConfigButton(
      callBack, mainWindow, parentBar, parentButton, entLabel);
    buttons.addElement(ret);
    contentPane.add(ret);
    return ret;
  }

  /**
  ** method getParentButton
  **
  **/
  public ConfigButton getParentButton()
  { return parentButton;
  }

  /**
  ** method hideAllSubMenus
  **
  **/
  public void hideAllSubMenus()
  { hideOtherSubMenus(null);
  }


  /**
  ** method hideOtherSubMenus
  **
  **/
  public boolean hideOtherSubMenus(ConfigButton cb)
  { boolean found = false;
    // Returns true if cb is in this palette or below it. Branches that lead to cb stay open, and
    // all others are hidden. A null cb matches nothing, so everything is hidden.
    for(int i = 0; i < numButtons; i++)
    { ConfigButton but = (ConfigButton) buttons.elementAt(i);
      if(but != cb)
      { if(but.getPalette() != null)
        { boolean leave = but.getPalette().hideOtherSubMenus(cb);
          found |= leave;
          if(!leave)
          { but.hideSubMenu();
          }
        }
      }
      else
      { if(but.getPalette() != null)
        { but.getPalette().hideAllSubMenus();
        }
        found = true;
      }
    }
    return found;
  }

  /**
  ** method isInExtendedButtonArea
  ** The location being tested is relative to the palette.
  **
  **/
  public boolean isInExtendedButtonArea(Point pt)
  { // This is a point relative to the palette window where the event occurs
    if(window.contains(pt))
    { return true;
    }
    // This block of code is for the event which happened on the palette borders
    // between two adjacent buttons, where neither button has an action to run
    // on mouseenter, yet the area between will register on this palette and be
    // forwareded up to the adjacent button where the cursor is.
    // Make pt relative to the destination button
    if(dragEventDestination != null)
    { Point pl1 = window.getLocationOnScreen();
      Point pl2 = dragEventDestination.getLocationOnScreen();
      // This changes the caller's Point in place, making it relative to the destination button.
      pt.translate(pl1.x - pl2.x, pl1.y - pl2.y);
      return dragEventDestination.isInExtendedButtonArea(pt);
    }
    return false;
  }

  /**
  ** method setDragEventForwarding
  **
  **/
  public void setDragEventForwarding(ConfigButton cb)
  { if(cb != getParentButton())   // never forward to the button that opened this palette
    { if(dragEventSource == null) // made by the first palette going down the stack
      { dragEventDestination = cb;
        if(dragEventDestination.getPalette() != null)
        { dragEventDestination.getPalette().setDragEventSource(this);
        }
      }
      else
      { dragEventSource.setDragEventForwarding(cb);
        dragEventSource = null;
        dragEventDestination = null;
      }
    }
  }

  /**
  ** method cancelDragEventForwarding
  **
  **/
  public void cancelDragEventForwarding()
  { dragEventDestination = null;
  }

  /**
  ** method setDragEventSource
  **
  **/
  public void setDragEventSource(ConfigButtonPalette cbp)
  { dragEventSource = cbp;
  }

  /**
  ** method processDragRelease
  **
  **/
  public void processDragRelease(MouseEvent e)
  { if(dragEventDestination != null)
    { // Run through MouseEvent for destination because of possible translation.
      Point pl1 = parentButton.getLocationOnScreen();
      Point pl2 = dragEventDestination.getLocationOnScreen();
      // This offset moves event coordinates from the parent button to the destination button.
      int tx = pl1.x - pl2.x;
      int ty = pl1.y - pl2.y;
      // new event is relative to the new button destination...offset its location location...
      MouseEvent t = new MouseEvent(
        e.getComponent(),
        e.getID(),
        e.getWhen(),
        e.getModifiers(),
        e.getX() + tx,
        e.getY() + ty,
        e.getClickCount(),
        e.isPopupTrigger());
      // The release is passed down the chain until it reaches a button that has no palette.
      // Forwarding is then cancelled, so the next drag starts fresh.
      if(dragEventDestination.getPalette() != null)
      { dragEventDestination.getPalette().processDragRelease(t);
      }
      else
      { dragEventDestination.mouseReleased(t);
      }
      cancelDragEventForwarding();
    }
    else
    // If this is the parent of the button where the mouse went up
    { Point pt = new Point(e.getX(), e.getY());
      // This converts from parent-button coordinates into palette coordinates. The palette is
      // assumed to sit at (2, button height) relative to that button, and mouseExited converts back
      // the same way.
      pt.translate(-2, -parentButton.getSize().height);
      Enumeration enumer = buttons.elements();
      while(enumer.hasMoreElements())
      { ConfigButton cb = (ConfigButton) enumer.nextElement();
        // Every button that contains the point runs its command. Submenus are hidden whether or
        // not any button was hit.
        if(cb.contains(pt.x - cb.getBounds().x, pt.y - cb.getBounds().y))
        { callBack.processCommandID(cb.getCommandID(), cb.getEntityLabel());
          parentBar.setMenuOpenMode(false);
        }
      }
      parentBar.hideAllSubMenus();
    }
  }

  /**
  ** method processDragEvent
  **
  **/
  public void processDragEvent(MouseEvent e)
  { if(dragEventDestination != null && dragEventDestination.getPalette() != null)
    { // Run through MouseEvent for destination because of possible translation.
      Point pl1 = parentButton.getLocationOnScreen();
      Point pl2 = dragEventDestination.getLocationOnScreen();
      int tx = pl1.x - pl2.x;
      int ty = pl1.y - pl2.y;
      // new event is relative to the new button destination...offset its location location...
      MouseEvent e1 = new MouseEvent(
        e.getComponent(),
        e.getID(),
        e.getWhen(),
        e.getModifiers(),
        e.getX() + tx,
        e.getY() + ty,
        e.getClickCount(),
        e.isPopupTrigger());
      dragEventDestination.mouseDragged(e1);
    }
    else
    // Check if the mouse is child of the palette it is moving on.
    // Case 1.  If in the interior of a button of this palette, trigger mouseenter for that button.
    // Case 2.  Set up mousedrag forwarding to the button the mouse has entered.
    // CASE 4.  Check if the spot is shared by this level and the level above,
    //            and if so set up forwarding to that button.
    { Point pt = new Point(e.getX(), e.getY());
      Point pt1 = new Point(e.getX() - 2, e.getY() - parentButton.getSize().height);
      // Case 4.1
      // Get the list of possible alternative destinations and start comparing mouse locations.
      Vector destinations = new Vector();
      boolean barLevel = false;
      // if not top level
      if(parentButton.getParentButton() != null)
      { ConfigButtonPalette cbp = parentButton.getParentButton().getPalette();
        if(cbp != null)
        { if(parentButton.isInExtendedButtonArea(pt) == false)
          { // Tell the parent (parent is most recently opened) to cancel its drag event
            cbp.cancelDragEventForwarding();
            // Close the one below
            parentBar.hideOtherSubMenus(parentButton.getParentButton());
            return;
          }
          destinations = cbp.buttons;
        }
      }
      // if top level
      else
      { destinations = parentBar.buttons;
        barLevel = true;
      }
      Point pl = parentButton.getLocationOnScreen();
      int xx = pl.x + e.getX();
      int yy = pl.y + e.getY();
      // Case 4.2
      for(int i = 0; i < destinations.size(); i++)
      { ConfigButton cb1 = (ConfigButton) destinations.elementAt(i);
        // At bar level, only bar buttons whose top is at or above the bar's top are treated as
        // drag targets.
        if(cb1 != parentButton && (!barLevel || (barLevel &&
                        cb1.getLocationOnScreen().y <= parentBar.getLocationOnScreen().y)))
        { Point pl1 = cb1.getLocationOnScreen();
          if(cb1.isInExtendedButtonArea(
                new Point(xx - pl1.x, yy - pl1.y)))
          { if(cb1.getPalette() != null)
            { if(cb1.getPalette().dragEventDestination != parentButton)
              { // Mark this as a forwarding destination
                setDragEventForwarding(cb1);
              }
              else
              { // If the mouse is crossing back, we are done with the forwarding already started.
                cb1.getPalette().cancelDragEventForwarding();
              }
            }
            else
            { setDragEventForwarding(cb1);
            }
            // The first matching destination ends the event, and hover tracking for this palette
            // is skipped.
            return;
          }
        }
      }
      // Case 1
      now_in = -1;
      for(int i = 0; i < numButtons; i++)
      { ConfigButton cb = (ConfigButton) buttons.elementAt(i);
        if(cb.contains(pt1.x - cb.getBounds().x, pt1.y - cb.getBounds().y))
        { now_in = i;
        }
      }
      // Enter and exit are sent only when the hovered button changes, so repeated drags over the
      // same button do not fire them again. last_in starts at -1.
      if(now_in != last_in)
      { for(int i = 0; i < numButtons; i++)
        { ConfigButton cb = (ConfigButton) buttons.elementAt(i);
          // Case 2
          if(now_in == i)
          { cb.mouseEntered(e);
            // Case 2; Mark this as a forwarding destination
            setDragEventForwarding(cb);
          }
          if(last_in == i)
          { cb.mouseExited(e);
          }
        }
        last_in = now_in;
      }
    }
  }

  /**
  ** method mousePressed
  **
  **/
  public void mousePressed(MouseEvent event)
  { window.toFront();
  }

  /**
  ** method mouseReleased
  **
  **/
  public void mouseReleased(MouseEvent event)
  { }

  /**
  ** method mouseClicked
  **
  **/
  public void mouseClicked(MouseEvent event)
  { }

  /**
  ** method mouseEntered
  **
  **/
  public void mouseEntered(MouseEvent event)
  { parentBar.hideOtherSubMenus(parentButton);
  }

  /**
  ** method mouseExited
  **
  **/
  public void mouseExited(MouseEvent event)
  { Point pt = new Point(event.getX(), event.getY());
    if(window.contains(pt))
    { // If we are still in the window, its no big thing.
      return;
    }
    pt.translate(2, parentButton.getSize().height);
    if(parentButton.contains(pt))
    { // Mouse has entered the area of the button that opened
      // this palette
      return;
    }
    // In menu-open mode, palettes stay up when the mouse leaves them.
    if(! parentBar.getMenuOpenMode())
    { if(parentButton == null)
      { // If this is a parentBar level, hide all open submenus
        parentBar.hideOtherSubMenus(null);
      }
      else
      { parentButton.clearHighlight();
        // hide the subMenu of the parent button, unless the mouse has entered it
        parentBar.hideOtherSubMenus(parentButton.getParentButton());
      }
    }
  }

  /**
  ** method clear
  **
  **/
  public void clear()
  { Enumeration enumer = buttons.elements();
    while(enumer.hasMoreElements())
    { ConfigButton cb = (ConfigButton) enumer.nextElement();
      window.remove(cb);
    }
    buttons.removeAllElements();
    numButtons = 0;
  }

  /**
  ** method setBackground
  **
  **/
  public void setBackground(Color col)
  { window.getContentPane().setBackground(col);
  }

  /**
  ** method isVisible
  **
  **/
  public boolean isVisible()
  { return window.isVisible();
  }

  /**
  ** method setLocation
  **
  **/
  public void setLocation(int x, int y)
  { window.setLocation(x, y);
  }

  /**
  ** method getLocationOnScreen
  **
  **/
  public Point getLocationOnScreen()
  { return window.getLocationOnScreen();
  }

  /**
  ** method contains
  **
  **/
  public boolean contains(Point pt)
  { return window.contains(pt);
  }

  public int getNumButtons()
  { return buttons.size();
  }

  public ConfigButton getButton(int i)
  { return (ConfigButton) buttons.elementAt(i);
  }

  /**
  ** Inner Class MyGridLayout
  **
  **/
  private static class MyGridLayout extends GridLayout
  {
    private final ConfigButtonPalette palette;
    private int nc = 0;

    public MyGridLayout(final ConfigButtonPalette palette, int nc)
    { super(0, nc);
        this.palette = palette;
      this.nc = nc;
    }

    public void layoutContainer(Container target)
    { int xloc = 0, yloc = 0;
      int top = palette.window.getInsets().top;
      int left = 1;
      for(int i = 0; i < palette.numButtons; i++)
      { ConfigButton but = (ConfigButton) palette.buttons.elementAt(i);
        // The row is i / nc and the column is i % nc. With nc = 3, i = 4 lands in row 1, column 1.
        // Rows start below the window's top inset plus 1 pixel.
        yloc = top + (i / nc) * but.rtHeight + 1;
        xloc = left + (i - (i / nc) * nc) * but.rtWidth;
        but.setLocation(xloc, yloc);
      }
    }

    //The minimum size is simply columns * button width by rows (rounded up) * button height
    public Dimension minimumLayoutSize(Container parent)
    { ConfigButton button1 = (ConfigButton) palette.buttons.elementAt(0);
      return new Dimension(
        nc * button1.rtWidth + 2,
        ((palette.numButtons + nc - 1) / nc) * button1.rtHeight + 2);
    }

    //The preferred size.
    public Dimension preferredLayoutSize(Container parent)
    { return minimumLayoutSize(parent);
    }
  }
}
