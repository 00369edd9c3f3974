package com.vallanor.Backend.Logic.Service;

import java.io.Serializable;

/**
 * Serializable holder for the data of a single service.
 */
public class Service implements Serializable {

   private int _subcategoryid;
   private int _serviceId;
   private String _serviceName;
   private double _minDenom;
   private double _maxDenom;
   private String _productCode;
   /**
    * Cent amounts are ints, so they top out at 2,147,483,647 cents, which is 21,474,836.47 in
    * whole units.
    */
   private int _minAmountCent;
   private int _maxAmountCent;
   /**
    * Set only by the constructor; no setter exists for it.
    */
   private String _servicecategory;

    /**
     * Constructor.
     */
    public Service(int subCategoryId, int serviceId, String serviceName, double minDenom, double maxDenom
            , String productCode, int minAmountCent, int maxAmountCent, String serviceCategory){
        // Values are stored as given. Nothing here checks that min is at or below max, either for
        // the denominations or for the cent amounts.
        this._subcategoryid = subCategoryId;
        this._serviceId = serviceId;
        this._serviceName = serviceName;
        this._minDenom = minDenom;
        this._maxDenom = maxDenom;
        this._productCode = productCode;
        this._minAmountCent = minAmountCent;
        this._maxAmountCent = maxAmountCent;
        this._servicecategory = serviceCategory;
    }

    /**
     * Get Sub category ID.
     */
    public int getSubCategoryId(){
        return _subcategoryid;
    }

    /**
     * Get service ID.
     */
    public int getServiceId() {
        return _serviceId;
    }

    /**
     * Get Service Name.
     */
    public String getServiceName() { return _serviceName; }

    /**
     * Get Minimum Amount of Denominations.
     */
    public double getMinDenom() {
        return _minDenom;
    }

    /**
     * Get Maximum Amount of Denomination.
     */
    public double getMaxDenom() {
        return _maxDenom;
    }

    /**
     * Get product code.
     */
    public String getProductCode() {
        return _productCode;
    }

    /**
     * Get minimum cent amount.
     */
    public int getMinAmountCent() {
        return _minAmountCent;
    }

    /**
     * Get maximum cent amount.
     */
    public int getMaxAmountCent() {
        return _maxAmountCent;
    }

    /**
     * Get service category
     */
    public String getServiceCategory()
    {
        return _servicecategory;
    }

    /**
     * Set method for purpose of updating Sub Category ID
     */
    public void setSubCategoryId(int subCategoryId){
        _subcategoryid = subCategoryId;
    }

    /**
     * Set method for purpose of updating Service ID.
     */
    public void setServiceId(int serviceID){
        _serviceId = serviceID;
    }

    /**
     * Set method for purpose of updating Service Name.
     */
    public void setServiceName(String serviceName){
        _serviceName = serviceName;
    }

    /**
     * Set method for purpose of updating Minimum Denomination amount.
     */
    public void setMinDenom(double minDenom){
        _minDenom = minDenom;
    }

    /**
     * Set method for purpose of updating Maximum Denomination amount.
     */
    public void setMaxDenom(double maxDenom){
        _maxDenom = maxDenom;
    }

    /**
     * Set method for purpose of updating Product Code.
     */
    public void setProductCode(String productCode){
        _productCode = productCode;
    }

    /**
     * Set method for purpose of updating minimum cent amount.
     */
    public void setMinAmountCent(int minAmountCent){
        _minAmountCent = minAmountCent;
    }

    /**
     * Set method for purpose of updating maximum cent amount.
     */
    public void setMaxAmountCent(int maxAmountCent){
        _maxAmountCent = maxAmountCent;
    }
}
