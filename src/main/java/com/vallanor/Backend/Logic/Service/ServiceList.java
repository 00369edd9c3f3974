/*
 * Groups the services of one service type, identified by the tag. It also keeps the input options
 * those services offer. Both lists start empty and are filled by callers.
 */
package com.vallanor.Backend.Logic.Service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceList implements Serializable
{
    private ServiceTypeEnum _tag;
    private List<Service> _serviceList;
    private List<ServiceOptionEnum> _availableOptions;

    public ServiceList()
    {
        _serviceList = new ArrayList<>();
        _availableOptions = new ArrayList<>();
    }

    public ServiceTypeEnum getTag()
    {
        return this._tag;
    }

    public void setTag(ServiceTypeEnum tag)
    {
        this._tag = tag;
    }

    /**
     * Returns the live list, so services are added through this reference.
     */
    public List<Service> getServiceList(){ return this._serviceList;}

    public List<ServiceOptionEnum> getAvailableOptions()
    {
        return _availableOptions;
    }

    /**
     * Adds without checking, so the same option can appear more than once.
     */
    public void addToAvailableOptions(ServiceOptionEnum option)
    {
        _availableOptions.add(option);
    }
}
