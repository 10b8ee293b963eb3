/*
 * Stand-in for the UI designer's helper of this name, which no registry serves: a focus traversal
 * policy that moves through the given components in the array's order, wrapping around at both ends.
 */
package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Arrays;

public class FocusTraversalOnArray extends FocusTraversalPolicy
{
	private final Component[] components;
	
	public FocusTraversalOnArray(Component[] components)
	{
		this.components = components;
	}
	
	private Component cycle(Component component, int step)
	{
		int index = Arrays.asList(this.components).indexOf(component);
		return this.components[Math.floorMod(index + step, this.components.length)];
	}
	
	@Override
	public Component getComponentAfter(Container container, Component component)
	{
		return this.cycle(component, 1);
	}
	
	@Override
	public Component getComponentBefore(Container container, Component component)
	{
		return this.cycle(component, -1);
	}
	
	@Override
	public Component getFirstComponent(Container container)
	{
		return this.components[0];
	}
	
	@Override
	public Component getLastComponent(Container container)
	{
		return this.components[this.components.length - 1];
	}
	
	@Override
	public Component getDefaultComponent(Container container)
	{
		return this.getFirstComponent(container);
	}
}
