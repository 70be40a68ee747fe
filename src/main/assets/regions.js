[
 {
  "divisionCode": "110000",
  "divisionName": "北京市",
  "subs": [
   {
    "divisionCode": "110100",
    "divisionName": "北京市",
    "subs": [
     {
      "divisionCode": "110101",
      "divisionName": "东城区",
      "subs": []
     },
     {
      "divisionCode": "110102",
      "divisionName": "西城区",
      "subs": []
     },
     {
      "divisionCode": "110105",
      "divisionName": "朝阳区",
      "subs": []
     }
    ]
   }
  ]
 },
 {
  "divisionCode": "330000",
  "divisionName": "浙江省",
  "subs": [
   {
    "divisionCode": "330100",
    "divisionName": "杭州市",
    "subs": [
     {
      "divisionCode": "330102",
      "divisionName": "上城区",
      "subs": []
     },
     {
      "divisionCode": "330106",
      "divisionName": "西湖区",
      "subs": []
     }
    ]
   },
   {
    "divisionCode": "330200",
    "divisionName": "宁波市",
    "subs": [
     {
      "divisionCode": "330203",
      "divisionName": "海曙区",
      "subs": []
     },
     {
      "divisionCode": "330212",
      "divisionName": "鄞州区",
      "subs": []
     }
    ]
   }
  ]
 },
 {
  "divisionCode": "440000",
  "divisionName": "广东省",
  "subs": [
   {
    "divisionCode": "440100",
    "divisionName": "广州市",
    "subs": [
     {
      "divisionCode": "440104",
      "divisionName": "越秀区",
      "subs": []
     },
     {
      "divisionCode": "440106",
      "divisionName": "天河区",
      "subs": []
     }
    ]
   },
   {
    "divisionCode": "440300",
    "divisionName": "深圳市",
    "subs": [
     {
      "divisionCode": "440303",
      "divisionName": "罗湖区",
      "subs": []
     },
     {
      "divisionCode": "440305",
      "divisionName": "南山区",
      "subs": []
     }
    ]
   }
  ]
 }
]
